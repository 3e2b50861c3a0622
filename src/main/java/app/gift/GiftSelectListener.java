/*
 * Single-method callback delivering one chosen LiveGiftProductDTO to its implementer.
 */
package app.gift;

import com.lantazo.live.services.model.LiveGiftProductDTO;

public interface GiftSelectListener {
    void onGiftSeleted(LiveGiftProductDTO liveGiftProductDTO);
}
