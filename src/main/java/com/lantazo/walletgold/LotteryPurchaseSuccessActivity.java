/*
 * Shows the outcome of a ticket purchase: lottery name, ticket count, price, ticket numbers, event
 * id, draw date and a product image. The data comes from a Lottery and a product passed as
 * serializable intent extras by startActivity. onCreate calls readIntentExtras before initViews,
 * because initViews fills each group of views only when its object is non-null. If an extra is
 * missing, those views keep their layout defaults. The back arrow and the OK button both just
 * finish the screen.
 */
package com.lantazo.walletgold;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.walletgold.model.Lottery;

public class LotteryPurchaseSuccessActivity extends LocalizedActivity  implements View.OnClickListener {

    private ImageView backButton, ticketImage;
    private TextView titleText, lotteryNameText, ticketCountText, amountText, ticketNumbersText,eventIdText, drawDateText, drawLabelText;
    private Button okButton;
    private Lottery lottery;
    private LiveGiftProductDTO product;

    /**
     * These keys are private, so within the shown code startActivity is what builds the intent
     * this screen reads.
     */
    private static String LOTTERY_LIST_KEY = "lottery_list";
    private static String TICKET_BUNDLE_KEY = "ticket_bundle";

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            lottery = (Lottery) intent.getSerializableExtra(LOTTERY_LIST_KEY);
            product = (LiveGiftProductDTO) intent.getSerializableExtra(TICKET_BUNDLE_KEY);
        }
    }

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.ticket_purchased_title);
        okButton = findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
    }

    private void initViews() {
        lotteryNameText = findViewById(R.id.lottery_name_tv);
        ticketCountText = findViewById(R.id.lottery_tickets_tv);
        amountText = findViewById(R.id.lottery_amount_tv);
        ticketNumbersText = findViewById(R.id.lottery_ticket_nos_tv);
        eventIdText=findViewById(R.id.lottery_id_number_tv);
        drawDateText = findViewById(R.id.lottery_draw_date_tv);
        drawLabelText = findViewById(R.id.lottery_draw_tv);
        ticketImage = findViewById(R.id.ticket_image_view);
        if (product != null) {
            // A quantity of 1 gives "1 Ticket", 3 gives "3 Tickets", and 0 gives "0 Ticket".
            String countText = product.getmQuantity() > 1 ? " " + "Tickets" : " " + "Ticket";
            ticketCountText.setText(product.getmQuantity() + countText);
            // Shows the per-ticket price, not the total price used at purchase.
            amountText.setText(product.getmInvidualPrice() + "");
            // Spaces in the product name become %20 to form the image URL, with the ticket
            // drawable as the fallback image.
            String giftUrl = WalletUtils.getWalletGiftBaseUrl(product.getProductName().replaceAll(" ", "%20"), WalletUtils.pngExtension);
            WalletUtils.loadProductIcon(giftUrl, ticketImage, R.drawable.ic_ticket);
        }
        if (lottery != null) {
            lotteryNameText.setText(lottery.getName());
            lotteryNameText.setTypeface(null, Typeface.BOLD);
            ticketNumbersText.setText(lottery.getMyLotteryAllTicketIds());
            // For event type 41 with a non-empty ticket base URL, the ticket numbers are filled by
            // the overload that takes this context, the view and that URL; otherwise they are
            // shown as plain text.
            if(lottery.getEventType()==41 && !TextUtils.isEmpty(lottery.getTicketBaseURL())) {
                lottery.getMyLotteryAllTicketIds(this, ticketNumbersText, lottery.getTicketBaseURL());
            } else {
                ticketNumbersText.setText(lottery.getMyLotteryAllTicketIds());
            }
            // The unique lottery id is inserted into the event_id_number format string.
            String number = String.format(this.getResources().getString(R.string.event_id_number), lottery.getLotteryUniqueID());
            eventIdText.setText(number);
            eventIdText.setTypeface(null,Typeface.BOLD);
            drawDateText.setText(lottery.getFormatedDrawDateFull());
            // Event type 40 is labelled as a gold coin draw date; every other type uses the
            // generic event date label.
            if(lottery.getEventType()==40) {
                drawLabelText.setText(R.string.gold_coin_draw_date_txt);
            } else {
                drawLabelText.setText(R.string.event_date);
            }
        }
    }


    public static void startActivity(Context context, Lottery lottery, LiveGiftProductDTO product) {

        Intent intent = new Intent(context, LotteryPurchaseSuccessActivity.class);
        intent.putExtra(LOTTERY_LIST_KEY, lottery);
        intent.putExtra(TICKET_BUNDLE_KEY, product);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.actionbar_back_selectionIV:
            case R.id.ok_btn:
               finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_purchase_success);
        initActionBar();
        readIntentExtras();
        initViews();
    }
}
