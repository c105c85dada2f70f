/*
 * Click listener for the shop's back and home buttons. Both call the view's onBackPressed, so they
 * act the same, and clicks from any other view id are ignored.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.View;

/*
 Internal class: Back button click listener
 */
final class ShopBackClickListener implements android.view.View.OnClickListener
{
    private ShopView view;

    ShopBackClickListener(ShopView view)
    {
        super();
        this.view = view;
    }

    @Override
    public final void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                break;

            case R.id.ShopHomeBtn: // home button
            case R.id.ShopBackBtn:
                this.view.onBackPressed();
                break;
        }
    }
}
