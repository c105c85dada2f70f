/*
 * Shows a top banner and a game list, both filled from one composite GET request built in
 * reloadData. A successful request feeds setBanner and setApps, then closes the loading splash and
 * calls initFinished; a failed one goes to gotoError. Tapping a list row or the banner stores a
 * target URL in moveUrl and opens the single confirm dialog, whose positive button opens that URL.
 * Later pages of games are fetched through the adapter's OnMoreListener and appended to the same
 * adapter.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.Banner;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPMainPP extends PPMainActivity {

    /**
     * Shared by the row click listener, setApps and the paging callback, so every page lands in
     * this one list.
     */
    PPGameAdapter adapter;

    /**
     * Passed to showDialog from both the row and banner handlers; onCreateDialog ignores the id
     * because this is the only dialog here.
     */
    final int DIAG_GOTO_SHOP = 1;

    /**
     * Written just before showDialog and read only when the positive button is pressed, so the
     * cached dialog always opens the most recently chosen URL.
     */
    String moveUrl;

    @Override
    int getContentId() {
        return R.layout.pp_main_pp;
    }

    @Override
    void init() {
        RoundedRectListView listView = (RoundedRectListView) findViewById(R.id.pp_gamelist);

        // Anonymous subclass whose only change is to hide the row arrow.
        adapter = new PPGameAdapter(getApplicationContext()) {
            @Override
            protected boolean showArrow() {
                return false;
            }
        };
        listView.setAdapter(adapter);
        adapter.setListViewHeightAutoChange(listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the adapter directly, so the URL comes from the App
                // behind the tapped row.
                moveUrl = adapter.getItem(position).getApp().getShopUrl();
                showDialog(DIAG_GOTO_SHOP);
            }
        });

        // The first load starts as soon as the views are wired.
        reloadData();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Built once and cached by the Activity; its listener reads moveUrl at click time rather
        // than capturing a value here.
        return UIHelper.makeConfirmDiag(this, getString(R.string.pp_diag_goto_appstore), true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                UIHelper.openUrl(getApplicationContext(), moveUrl);
                                break;

                            default:
                                break;
                        }
                    }
                }, R.string.pp_confirm);
    }

    /**
     * Left empty, so a cached dialog is shown again unchanged.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

    }

    @Override
    protected void reloadData() {
        // If a load is already running, the call does nothing; the flag is set before the request
        // starts.
        if (!isLoadingData.get()) {
            isLoadingData.set(true);
            showLoadingSplash();

            CompositeUrlRequest compositeRequest = new CompositeUrlRequest(HttpMethod.GET);
            Map<String, String> bannerParams = new HashMap<String, String>();
            // Landscape asks for "WIDE_LIST_TOP"; any other orientation, portrait included, asks
            // for "LIST_TOP".
            bannerParams.put("banner_type",
                    (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? "WIDE_LIST_TOP"
                            : "LIST_TOP");
            bannerParams.put("device_cd", "ANDROID");
            // The keys "banner" and "apps" are the ones onSuccess uses to pick each result out of
            // the response map.
            compositeRequest.addReqItem(new CompositeReqItem("banner", RequestFactory.MISC_BANNERS, bannerParams));
            // PagingParam(0L) requests the first page of apps.
            compositeRequest.addReqItem(new CompositeReqItem("apps", RequestFactory.APPS, new PagingParam(
                    0L).toMap()));

            PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Map<String, CompositeRespItem> map) {
                    // Unchecked casts: each item's result object is expected to be the type
                    // matching its request.
                    setBanner((List<Banner>) map.get("banner").getResultObject());
                    setApps((PagingList<App>) map.get("apps").getResultObject());
                    // The splash is closed only on success; on error, gotoError handles the
                    // screen.
                    stopLoadingSplash();
                    initFinished();
                }

                @Override
                public void onError(Throwable e) {
                    gotoError(e);
                }
            }, compositeRequest, null);
        }
    }

    protected void setApps(PagingList<App> data) {
        // The placeholder icon and the image size are computed once and captured by every item,
        // including those added by later pages.
        final BitmapDrawable bitmapDrawable = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());
        final int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.pp_img_profile_small);

        // Clearing first makes a reload replace the list instead of appending to it.
        adapter.clear();
        for (final App app : data.getList()) {
            adapter.add(new PPGameItem(app, bitmapDrawable, dimensionPixelSize) {
                @Override
                public CharSequence getBottomString(Context context) {
                    return app.getShortDesc() != null ? app.getShortDesc() : null;
                }
            });
        }
        // The adapter keeps the next page's parameter and hands it to onMore when more rows are
        // wanted.
        adapter.setPagingParam(data.nextPageParam());
        adapter.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam param) {
                // MoreApiCallback belongs to this adapter instance; addItem only appends the new
                // apps and leaves the rest to that callback.
                PPCore.getInstance().getAppList(adapter.new MoreApiCallback<App>() {

                    @Override
                    public void addItem(List<App> list) {
                        for (final App app : list) {
                            adapter.add(new PPGameItem(app, bitmapDrawable, dimensionPixelSize) {
                                @Override
                                public CharSequence getBottomString(Context context) {
                                    return app.getShortDesc() != null ? app.getShortDesc() : null;
                                }
                            });
                        }
                    }

                }, param);
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the first banner is used; an empty list leaves the banner view as it is.
     */
    protected void setBanner(List<Banner> data) {
        if (data.isEmpty()) {
            return;
        }
        // Captured by both callbacks below, so the image load and the click handler act on the
        // same view.
        final ImageView iv = (ImageView) findViewById(R.id.pp_banner);
        final Banner banner = data.get(0);
        ImageGetter.getImage(new ImageCallbackAdapter() {

            @Override
            public void onLoad(Bitmap bm) {
                iv.setImageBitmap(bm);
            }

        }, banner.getImgUrl(), true);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first banner's link replaces any URL left by an earlier row tap.
                moveUrl = banner.getUrl();
                showDialog(DIAG_GOTO_SHOP);
            }
        });
    }
}
