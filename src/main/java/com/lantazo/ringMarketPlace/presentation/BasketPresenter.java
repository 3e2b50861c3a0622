/*
 * Forwards basket product-list requests to a ProductRepository and relays its callbacks (loaded
 * list, added product, removed product, errors) to a ProductListView. Each relay is skipped when
 * the view is null. The constructor registers this presenter as the repository's basket-update
 * callback, and onDestroy disposes that repository.
 */
package com.lantazo.ringMarketPlace.presentation;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.repository.ProductRepository;

import java.util.ArrayList;

public class BasketPresenter implements ProductRepository.ProductListCallback, ProductRepository.BasketCallback{
    ProductListView view;
    private ProductRepository basketLoader;

    public BasketPresenter(ProductRepository basketLoader, ProductListView view) {
        this.basketLoader = basketLoader;
        this.view = view;
        // Registering here lets addProductSuccess and productRemove arrive without a request from
        // this presenter; a null repository skips registration.
        if(basketLoader!=null) basketLoader.setBasketProductUpdate(this);
    }

    @Override
    public void addProductSuccess(int nActivityId, String productIds, ProductDetailsDto productDto) {
        if(view!=null)view.addProductSuccess(nActivityId, productIds, productDto);
    }


    public void getProductList(boolean isFirst, ProductListRequest request, String uniqueKey, int startIndex, int size) {
        // Passes itself as the list callback, so the result comes back through showProductList or
        // onError; basketLoader must be non-null here.
        basketLoader.getProductList(isFirst, request,uniqueKey, startIndex,size,this);
    }


    @Override
    public void showProductList(ArrayList<ProductDto> list, int totalCount) {
        if(view!=null)view.showProductList(list, totalCount);
    }

    @Override
    public void onError(MarketException marketException) {
        if(view!=null)view.showErrorMessage(marketException);
    }

    @Override
    public void productRemove(String productId, String itemId) {
        if(view!=null)view.removeProduct(productId, itemId);
    }



    public void onDestroy() {
        if(basketLoader!=null)basketLoader.dispose();
    }
}
