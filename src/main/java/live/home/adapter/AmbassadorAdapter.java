package live.home.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.presentation.adapters.ProductGridAdapter;

import java.util.ArrayList;

/**
 * The ambassador's basket products in the live dialog's grid: market product cells of a fixed
 * width; a tap opens the product details.
 */
public class AmbassadorAdapter extends ProductGridAdapter {
    private final int itemWidth;

    public AmbassadorAdapter(Activity activity, int itemWidth, ArrayList<ProductDto> products) {
        super(products, activity, false);
        this.itemWidth = itemWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params != null) {
            params.width = itemWidth;
        }
        return holder;
    }
}
