/*
 * Download states for a sticker category whose toString returns a localized label from string
 * resources, looked up through the application context on each call, so the text follows the
 * current locale rather than the constant's name.
 */
package app.sticker;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

public enum StickerDownloadStatus {
	NOT_DOWNLOAD() {
		@Override
		public String toString() {
			return App.getContext().getResources().getString(R.string.sticker_not_download);
		}
	},
	IN_PROGRESS() {
		@Override
		public String toString() {
			return App.getContext().getResources().getString(R.string.sticker_downloading);
		}
	},
	COMPLETE() {
		@Override
		public String toString() {
			return App.getContext().getResources().getString(R.string.sticker_remove);
		}
	},
	DOWNLODED() {
		@Override
		public String toString() {
			return App.getContext().getResources().getString(R.string.sticker_downloaded);
		}
	},
	FAILED() {
		@Override
		public String toString() {
			return App.getContext().getResources().getString(R.string.sticker_download_fail);
		}
	}
}
