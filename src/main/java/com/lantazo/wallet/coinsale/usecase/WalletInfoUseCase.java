/*
 * Connects a caller to WalletInfoRepository: after setRequestValues and setUseCaseCallback,
 * executeUseCase asks the repository for wallet info, and this object wraps the UserWalletInfo in
 * WalletInfoResult or passes the error through.
 */
package com.lantazo.wallet.coinsale.usecase;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.coinsale.repository.WalletInfoRepository;

public class WalletInfoUseCase
        extends UseCase<WalletInfoUseCase.WalletInfoParams,
        WalletInfoUseCase.WalletInfoResult, WalletException> implements WalletInfoRepository.WalletInfoCallback {

    WalletInfoRepository repository;

    public WalletInfoUseCase(WalletInfoRepository repository) {
        this.repository = repository;
    }

    public void executeUseCase() {

        // Throws NullPointerException if setRequestValues was never called, since userId is read
        // from requestValues.
        repository.getUserWalletInfo(requestValues.userId, this);
    }

    public void dispose() {
        repository.dispose();
    }

    @Override
    public void onSuccess(UserWalletInfo walletInfo) {
        // Wraps the wallet info without copying or checking it.
        callback.onSuccess(new WalletInfoResult(walletInfo));
    }

    @Override
    public void onError(WalletException exception) {
        callback.onError(exception);
    }


    public static final class WalletInfoParams {
        /**
         * Read directly by executeUseCase; the class has no getter.
         */
        private final long userId;

        public WalletInfoParams(long userId) {
            this.userId = userId;
        }
    }

    public static final class WalletInfoResult {

        private final UserWalletInfo walletInfo;

        public WalletInfoResult(UserWalletInfo walletInfo) {
            this.walletInfo = walletInfo;
        }

        public UserWalletInfo getUserWalletInfo() {
            return walletInfo;
        }
    }
}
