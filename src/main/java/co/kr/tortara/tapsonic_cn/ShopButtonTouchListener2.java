/*
 * Touch listener that swaps the shop's back and home button images between pressed and normal
 * states. While the view is busy, touches leave the images unchanged. It returns false, so the
 * touch is not consumed and the button's own click handling still runs.
 */
package co.kr.tortara.tapsonic_cn;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/*
 Internal class: Back button touch listener
 */
final class ShopButtonTouchListener2 implements android.view.View.OnTouchListener
{
    private ShopView view;

    ShopButtonTouchListener2(ShopView view)
    {
        super();
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        if (!this.view.busy)
        {
            // The id is looked up in the shop view, so it must name an ImageButton there.
            ImageButton button = (ImageButton) this.view.findViewById(v.getId());
            // Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP; other actions, such as
            // moves, change nothing.
            if (event.getAction() == 0)
            {
                switch (v.getId())
                {
                    default:
                        break;

                    case R.id.ShopBackBtn:
                        button.setImageResource(R.drawable.common_btn_back_pr);
                        break;

                    case R.id.ShopHomeBtn:
                        button.setImageResource(R.drawable.common_btn_homeback_pr);
                        break;
                }
            }
            else if (event.getAction() == 1)
            {
                switch (v.getId())
                {
                    default:
                        break;

                    case R.id.ShopBackBtn:
                        button.setImageResource(R.drawable.common_btn_back_nm);
                        break;

                    case R.id.ShopHomeBtn:
                        button.setImageResource(R.drawable.common_btn_homeback_nm);
                        break;
                }
            }
        }
        return false;
    }
}
