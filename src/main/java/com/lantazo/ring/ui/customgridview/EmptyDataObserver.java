/*
 * DataSetObserver that overrides nothing, so it keeps the base class's empty callbacks.
 */
package com.lantazo.ring.ui.customgridview;

import android.database.DataSetObserver;

class EmptyDataObserver extends DataSetObserver {
}
