/*
 * Declares the marketplace product data calls and the callbacks through which their results and
 * server errors come back later, from packet replies.
 */
package com.lantazo.ringMarketPlace.repository;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringMarketPlace.barcode.MarketHomeItem;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;

import java.util.ArrayList;

public interface ProductRepository {




    void dispose();

    /**
     * reset asks for the cached products to be replaced by the next result; ProductRepositoryImpl
     * ignores a call while its previous list request is still open.
     */
    void getProductList(boolean reset, ProductListRequest request, String key, int currentPage, int scroll, ProductListCallback callback);
    void getFeatureList(FeatureCallback callback, boolean reset, int panigation);
    void getTopNavigationList(FeatureCallback callback);
    void setBasketProductUpdate(BasketCallback callback);

    /**
     * Receives product details and the buyer profile through separate methods, each called from
     * its own reply.
     */
    interface ProductInfoCallback extends ErrorListener {

        void onSuccessProductInfo(ProductDto productDto);

        void onSuccessBuyerInfo(Profile buyerInfoDto);
    }

    /**
     * Reports basket changes that no request method of this interface started, once registered
     * through setBasketProductUpdate.
     */
    interface BasketCallback extends ErrorListener {

        void addProductSuccess(int type, String id, ProductDetailsDto productDetailsDto);

        void productRemove(String productId, String basketId);

    }

    interface FeatureCallback extends ErrorListener {

        void showFeatureList(ArrayList<MarketHomeItem> featureDtoList, int currentPage);

        void showTopNavigationList(MarketHomeItem featureDtoList);

    }

    interface ProductListCallback extends ErrorListener {

        void showProductList(ArrayList<ProductDto> productDtos, int currentPage);

    }
}
