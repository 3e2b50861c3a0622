/*
 * Loads a shop's details through a StoreRepositoryImpl and passes the result or any error to a
 * StoreDetailsView. It also holds a ProductRepositoryImpl built from a fixed id array. As a
 * product-list callback it wraps each ProductDto in a ProductWrapper of item type 1 before handing
 * the list to the view. dispose releases both repositories.
 */
package com.lantazo.ringMarketPlace.presentation;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductWrapper;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.ringMarketPlace.repository.ProductRepository;
import com.lantazo.ringMarketPlace.repository.ProductRepositoryImpl;
import com.lantazo.ringMarketPlace.repository.StoreRepositoryImpl;

import java.util.ArrayList;

public class StoreDetailsPresenter implements StoreRepositoryImpl.StoreCallback, ProductRepository.ProductListCallback{
    private StoreDetailsView view;
    private StoreRepositoryImpl storeLoader;
    private ProductRepository basketLoader;
    /**
     * Handed unchanged, in this order, to the ProductRepositoryImpl constructor.
     */
    private int[] actionIds = new int[]{
        4138,
        4137,
        4139,
        4122,
        4151,
        4145
    };

    public StoreDetailsPresenter(StoreDetailsView view) {
        this.view = view;
        // The store repository reports back through onStoreDataReceived or onError on this
        // presenter.
        storeLoader = new StoreRepositoryImpl(this);
        basketLoader = new ProductRepositoryImpl(actionIds);
    }

    public void dispose() {
        storeLoader.dispose();
        basketLoader.dispose();
    }

    public void getStoreDetails(long shopId) {
        storeLoader.getStoreDetails(shopId);
    }

    @Override
    public void onStoreDataReceived(ShopInfo shopInfo) {
        // The view is not null-checked, so it must be set for callbacks to land.
        view.showStoreDetails(shopInfo);
    }

    @Override
    public void onError(MarketException marketException) {
        view.showError(marketException);
    }


    @Override
    public void showProductList(ArrayList<ProductDto> list, int totalCount) {
        // totalCount is not used; only the list contents reach the view.
        ArrayList<ProductWrapper>wrappers = new ArrayList<>();
        // A null or empty list still produces a view call, with an empty wrapper list, so the view
        // can clear its rows.
        if(list!=null && list.size() >0){
            for(int i=0; i < list.size(); i++){
                ProductWrapper wrapper = new ProductWrapper();
                // Every product is tagged with the same item type, 1.
                wrapper.setItemType(1);
                wrapper.setProductDto(list.get(i));
                wrappers.add(wrapper);
            }
        }
        view.showProductList(wrappers);
    }
}
