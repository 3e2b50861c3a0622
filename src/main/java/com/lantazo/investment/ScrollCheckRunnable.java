/*
 * Runs two seconds after a page is added and requests the next page when the server total exceeds
 * the visible rows.
 */
package com.lantazo.investment;

class ScrollCheckRunnable implements Runnable
{
    final SummaryUpdateRunnable parent;

    ScrollCheckRunnable(SummaryUpdateRunnable updateRunnable)
    {
        parent = updateRunnable;
    }

    @Override
    public void run()
    {
        // Example: total 50, last visible position 20 and 21 items fetch more.
        if (parent.total > (parent.fragment).layoutManager.findLastVisibleItemPosition() + 1 && (parent.fragment).layoutManager.findLastVisibleItemPosition() + 1 == (parent.fragment).adapter.getItemCount())
        {
            (parent.fragment).canLoad = true;
            (parent.fragment).requestHistory(2);
        }
    }
}
