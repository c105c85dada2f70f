/*
 * Shows the friends of the signed-in member on the social network given by the "SNS" intent extra,
 * in two paged lists: friends who are PP members, with friend-request buttons, and friends who are
 * not, each with an invite button. init wires the views and adapters in setWidget and then starts
 * reloadData. reloadData sends one composite GET for both friend lists and the app info. Its
 * success handler fills both adapters and stores the App used by the invite text. When the server
 * answers that friend mapping is still running, it gives a delay. The first time, a timed progress
 * countdown re-runs the request on its own; after that, a retry button has to be tapped.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SnsService;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonButtonAdapter;
import com.brareno.ui.widget.PPCommonButtonItem;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

public class PPFindSnsFriend extends PPTitleActivity {
    RoundedRectListView ppMemberLv;
    TextView ppUserNumTv;
    TextView nonPPUserNumTv;
    RoundedRectListView nonPPLv;
    View loadingView;

    PPFriendRequestAdapter ppMemberAdapter;
    /**
     * Starts from the server's total, not the loaded row count, and drops by one for each
     * successful friend request, so the header count can exceed the rows loaded so far.
     */
    long ppMemberNum;

    SnsService svc;
    String snsTitle = null;

    View.OnClickListener snsFrndOnclickListener;
    /**
     * Starts empty and is not read or written anywhere in this class.
     */
    Map<String, SNSFriendItem> snsFrndItemMap = Util.newMap();

    BitmapDrawable userLoadingImg;
    BitmapDrawable userDefaultImg;

    App app;

    @Override
    int getContentId() {
        return R.layout.pp_find_facebook_friends;
    }

    @Override
    void init() {
        setTitle(R.string.pp_facebook_friends);
        userLoadingImg = Utility.getBitmapDrawable(
                R.drawable.pp_loading_icon_small, getResources());
        userDefaultImg = Utility.getBitmapDrawable(
                R.drawable.pp_user_icon_small, getResources());

        // The extra must be a SnsService, because the switch and every request below use it.
        svc = (SnsService) getIntent().getExtras().get("SNS");

        // A value outside these four cases leaves snsTitle null, which then flows into the title
        // format and the non-member count label.
        switch (svc) {
            case FB:
                this.snsTitle = getString(R.string.pp_sns_fb);
                break;
            case TWT:
                this.snsTitle = getString(R.string.pp_sns_twt);
                break;
            case WEIBO:
                this.snsTitle = getString(R.string.pp_sns_weibo);
                break;
            case KAIXIN:
                this.snsTitle = getString(R.string.pp_sns_kaixin);
                break;
        }
        PPTitle title = (PPTitle) findViewById(R.id.pp_title);
        title.setText(getString(R.string.pp_friend_with_format, snsTitle));
        // setWidget must run before reloadData, since the request callbacks use the adapters,
        // count labels and loading view it looks up.
        setWidget();
        reloadData();
    }

    /**
     * Load a composite of 3
     */
    final void getData() {
        PPCore.getInstance().executeCompositeReq(
                new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

                    @Override
                    public void onSuccess(Map<String, CompositeRespItem> result) {
                        long total = 0;
                        // Each key was registered in makeReq, so its item is always present in the
                        // response map.
                        @SuppressWarnings("unchecked")
                        PagingList<MemberInfo> pp = (PagingList<MemberInfo>) result
                                .get(reqKeyPPUsers).getResultObject();
                        // if pp.getTotal() == 0 , can not be null pp.
                        total += pp.getTotal();
                        setPPFrinds(pp);

                        @SuppressWarnings("unchecked")
                        PagingList<SnsRegInfo> non_pp = (PagingList<SnsRegInfo>) result
                                .get(reqKeyNonPPUsers).getResultObject();
                        total += non_pp.getTotal();
                        setNonPPFrinds(non_pp);

                        app = (App) result.get(reqKeyAppInfo)
                                .getResultObject();

                        // After a retry countdown the loading panel is still up, so a success
                        // swaps it for the result panel.
                        if (loadingView.getVisibility() == View.VISIBLE) {
                            findViewById(R.id.pp_sns_result).setVisibility(
                                    View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                        }

                        // total adds both server totals, so the empty panel shows only when the
                        // network has neither members nor invitable friends, for example 0 + 0.
                        if (total == 0) {
                            TextView emptyView = (TextView) findViewById(R.id.pp_empty_msg);
                            Utility.applyFormatArg(
                                    emptyView,
                                    UIHelper.getSnsTitleText(
                                            PPFindSnsFriend.this, svc));
                            findViewById(R.id.pp_empty).setVisibility(
                                    View.VISIBLE);
                        }

                        stopLoadingSplash();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The delay parameter's string form is parsed as a whole number of
                        // seconds. A missing or non-numeric delay throws, is caught, and falls
                        // through to the generic error path.
                        if (e instanceof ApiFailException) {
                            ApiFailException fe = (ApiFailException) e;
                            if (fe.resultCode == ErrorCode.API_ERR_REQ_SNS_MAPPING_FRIENDS) {
                                try {
                                    int delay = Integer.parseInt(fe.errorParams
                                            .get("delay").toString());
                                    // The first mapping-in-progress answer gets an automatic
                                    // countdown. retryAfter sets alreadyTriedProgress, so any
                                    // later one shows the retry button and waits for a tap.
                                    if (alreadyTriedProgress == false) {
                                        stopLoadingSplash();
                                        retryAfter(delay);
                                    } else {
                                        showRetryBtn(delay);
                                    }
                                    return;
                                } catch (Throwable ex) {
                                    // treat as normal error
                                }
                            } else if (fe.resultCode == ErrorCode.API_ERR_REQ_SNS_REGISTER) {
                                // Marks this service's registration as stale before the usual
                                // error screen is shown.
                                PPCore.getInstance()
                                        .updateSnsStatusByError(svc);
                                // proceed gotoError(e)
                            }
                        }

                        // Any other API failure is reported through gotoError as well.
                        gotoError(e);
                    }
                }, makeReq(), null);
    }

    private CompositeUrlRequest makeReq() {
        // A PagingParam built from 0 gives the first page. The same map object, with sns_cd added,
        // goes to both friend-list items.
        Map<String, Object> allParam = new PagingParam(0L).toMap();
        allParam.put("sns_cd", svc.name());

        CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
        // Asks that every item of the composite succeed; the success handler reads all three
        // results without checking each one.
        req.setShouldAllRequestSuccess(true);
        req.addReqItem(new CompositeReqItem(reqKeyPPUsers,
                RequestFactory.EXTERN_PP_USERS, allParam));

        req.addReqItem(new CompositeReqItem(reqKeyNonPPUsers,
                RequestFactory.EXTERN_NON_PP_USERS, allParam));

        // App info is requested for the configured app id with device code ANDROID. Its title and
        // short shop URL go into each invitation message.
        req.addReqItem(new CompositeReqItem(reqKeyAppInfo,
                RequestFactory.APP_INFO, Util.newMap("app_id",
                PPCore.getInstance().getConfig().appId, "device_cd",
                "ANDROID")));

        return req;
    }

    long nonPPMemberNum;
    PPCommonButtonAdapter<SNSFriendItem> nonPPMemberAdapter;

    private void setWidget() {

        ppMemberLv = (RoundedRectListView) findViewById(R.id.pp_friendlist);
        ppUserNumTv = (TextView) findViewById(R.id.pp_pp_n_user);
        nonPPUserNumTv = (TextView) findViewById(R.id.pp_facebook_n_friends);
        nonPPLv = (RoundedRectListView) findViewById(R.id.pp_snsfriendlist);
        loadingView = findViewById(R.id.pp_sns_loading);

        ppMemberAdapter = new PPFriendRequestAdapter(getApplicationContext()) {
            @Override
            public void onBtnSuccess(PPFriendRequestItem data) {
                // Lowers the count before super runs, so any observer callback it triggers already
                // sees the smaller number.
                ppMemberNum--;
                super.onBtnSuccess(data);
            }
        };


        // Runs on each notifyDataSetChanged and hides the count label once ppMemberNum reaches 0.
        // For any other value it picks the plural form from Utility.getPPQuantity and fills in the
        // number.
        ppMemberAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (ppMemberNum == 0) {
                    ppUserNumTv.setVisibility(View.GONE);
                } else {
                    String fmt = getApplicationContext().getResources().getQuantityString(R.plurals.pp_pp_n_user, Utility.getPPQuantity(ppMemberNum));

                    ppUserNumTv.setText(fmt);
                    Utility.applyFormatArg(ppUserNumTv, ppMemberNum);
                }
            }
        });

        ppMemberLv.setAdapter(ppMemberAdapter);
        ppMemberAdapter.setListViewHeightAutoChange(ppMemberLv);


        // One listener is shared by every invite button. Each row is told apart by the button's
        // tag, which must be the SNSFriendItem that getButtonTagInfo returns.
        snsFrndOnclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View btn) {
                final SNSFriendItem tag = (SNSFriendItem) btn.getTag();
                // The row is marked as processing and redrawn right away, before the network call,
                // so the pending state shows while the invite is in flight.
                tag.setProcessing(true);
                nonPPMemberAdapter.notifyDataSetInvalidated();

                // app comes from the app_info result. Rows only exist once the success handler
                // that also sets app has finished.
                final String msg = getString(R.string.pp_sns_invite, PPCore
                        .getInstance().getLoginMember().getNickname(),
                        app.getAppTitle(), app.getShortShopUrl());

                PPCore.getInstance().inviteSnsFriend(
                        new ApiCallbackAdapter<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                tag.setProcessing(false);
                                // On success the row is removed and the count lowered, then
                                // notifyDataSetChanged triggers the observer that rewrites or
                                // hides the non-member count.
                                nonPPMemberAdapter.remove(tag);
                                nonPPMemberNum--;

                                nonPPMemberAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the row stays in the list; it is only unmarked and
                                // redrawn so the button can be pressed again.
                                tag.setProcessing(false);
                                nonPPMemberAdapter.notifyDataSetInvalidated();
                            }
                        }, svc, tag.regInfo.getSnsUserSrl(), msg);
            }
        };

        nonPPMemberAdapter = new PPCommonButtonAdapter<>(
                getApplicationContext(), getString(R.string.pp_friend_invite));
        nonPPLv.setAdapter(nonPPMemberAdapter);
        nonPPMemberAdapter.setListViewHeightAutoChange(nonPPLv);

        nonPPMemberAdapter
                .registerDataSetObserver(new DataSetObserver() {

                    @Override
                    public void onChanged() {
                        if (nonPPMemberNum == 0) {
                            nonPPUserNumTv.setVisibility(View.GONE);
                        } else {
                            // The plural label takes two arguments here, the service title and the
                            // count. The member label above takes only the count.
                            String fmt = getApplicationContext().getResources().getQuantityString(R.plurals.pp_facebook_n_friends, Utility.getPPQuantity(nonPPMemberNum));

                            nonPPUserNumTv.setText(fmt);
                            Utility.applyFormatArg(nonPPUserNumTv, snsTitle,
                                    nonPPMemberNum);
                        }

                    }
                });

    }

    /**
     * Hides both the result and loading panels, and each tap starts a new countdown with the same
     * delay.
     */
    final void showRetryBtn(final int delay) {
        loadingView.setVisibility(View.GONE);
        findViewById(R.id.pp_sns_result).setVisibility(View.GONE);
        findViewById(R.id.pp_sns_retry).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.pp_sns_retry_btn))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryAfter(delay);
                    }
                });
    }

    /**
     * Once true it is never reset in this class, so every mapping-in-progress answer after the
     * first countdown leads to the retry button.
     */
    boolean alreadyTriedProgress = false;

    /**
     * These keys link each composite item built in makeReq to the result looked up in getData's
     * success handler.
     */
    final String reqKeyPPUsers = "pp_users";
    final String reqKeyNonPPUsers = "non_pp_users";
    final String reqKeyAppInfo = "app_info";

    /**
     * Holds the most recent countdown thread; it is only assigned here, never read or stopped.
     */
    Thread timeConsumeingThread = null;

    @Override
    protected void reloadData() {
        showLoadingSplash();
        getData();
    }

    protected void retryAfter(int delaySeconds) {
        alreadyTriedProgress = true;
        // When the countdown starts from the retry screen, the result and retry panels are hidden
        // and the loading panel is shown again.
        if (loadingView.getVisibility() != View.VISIBLE) {
            findViewById(R.id.pp_sns_result).setVisibility(View.GONE);
            findViewById(R.id.pp_sns_retry).setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        final ProgressBar bar = (ProgressBar) findViewById(R.id.pp_sns_loading_prog);
        bar.setMax(delaySeconds);
        bar.setProgress(0);

        timeConsumeingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker checks the bar and posts one increment per second until the gap is 1.
                // With delaySeconds 3 and each posted increment applied before the next check,
                // progress goes 0, 1, 2 and stops after about two seconds. A delay of 0 or 1 skips
                // the loop, so getData is called at once.
                while (bar.getMax() - bar.getProgress() > 1) {
                    bar.post(new Runnable() {
                        @Override
                        public void run() {
                            bar.incrementProgressBy(1);
                        }

                    });
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
                // The request is re-sent from the worker thread once the countdown ends.
                getData();
            }
        });
        timeConsumeingThread.start();

    }

    protected void setNonPPFrinds(PagingList<SnsRegInfo> result) {
        // Clearing first means a reload replaces the list instead of appending the new first page
        // to the old rows.
        nonPPMemberAdapter.clear();
        if (result != null) {
            nonPPMemberNum = result.getTotal();
            List<SnsRegInfo> snsFrnds = result.getList();
            for (SnsRegInfo regInfo : snsFrnds) {
                SNSFriendItem item = new SNSFriendItem(regInfo);
                nonPPMemberAdapter.add(item);
            }
        }

        // Paging continues from the page this result describes. Each onMore call loads the next
        // page for the same service and wraps every new SnsRegInfo in an SNSFriendItem.
        nonPPMemberAdapter.setPagingParam(result.nextPageParam());
        nonPPMemberAdapter.setOnMoreListener(new OnMoreListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onMore(PagingParam params) {
                PPCore.getInstance().listExternNonPPMember(
                        nonPPMemberAdapter.new MoreApiCallback<SnsRegInfo>() {

                            @Override
                            public void addItem(List<SnsRegInfo> list) {
                                for (SnsRegInfo snsRegInfo : list) {
                                    SNSFriendItem fitem = new SNSFriendItem(snsRegInfo);
                                    nonPPMemberAdapter.add(fitem);
                                }

                            }
                        }, svc, params);
            }
        });
        // This notification runs the count observer, so the label reflects nonPPMemberNum as set
        // above.
        nonPPMemberAdapter.notifyDataSetChanged();
    }

    /*package*/ class SNSFriendItem implements PPCommonButtonItem {
        SnsRegInfo regInfo;
        boolean isProcessing;

        PPUrlImage icon;

        public SNSFriendItem(SnsRegInfo regInfo) {
            this.regInfo = regInfo;
            // The loading and default drawables are set in init, so items must be built after
            // init, as the request handlers do.
            this.icon = new PPUrlImage(userLoadingImg, userDefaultImg,
                    regInfo.getSnsProfileImgUrl());
        }

        @Override
        public CharSequence getTopString() {
            return regInfo.getSnsName();
        }

        @Override
        public CharSequence getBottomString(Context context) {
            // No second line of text is given for these rows.
            return null;
        }

        @Override
        public PPImage getIcon() {
            return icon;
        }

        @Override
        public View.OnClickListener getButtonClickListener() {
            return snsFrndOnclickListener;
        }

        @Override
        public Object getButtonTagInfo() {
            // The row itself becomes the button tag, which is how the shared click listener finds
            // the SnsRegInfo to invite.
            return this;
        }

        @Override
        public int getItemId() {
            // The id comes from the SNS user serial's hash, so two rows with equal serials get the
            // same id.
            return regInfo.getSnsUserSrl().hashCode();
        }

        @Override
        public boolean isProcessing() {
            return isProcessing;
        }

        @Override
        public void setProcessing(boolean isProcessing) {
            this.isProcessing = isProcessing;
        }

    }

    protected void setPPFrinds(PagingList<MemberInfo> result) {
        // Same flow as setNonPPFrinds: clear, set the server total, add the first page, then hook
        // paging so that each onMore request adds MemberInfo rows directly.
        ppMemberAdapter.clear();
        if (result != null) {
            this.ppMemberNum = result.getTotal();
            List<MemberInfo> ppMembers = result.getList();
            for (MemberInfo memberInfo : ppMembers) {
                ppMemberAdapter.add(memberInfo);
            }
        }


        ppMemberAdapter.setPagingParam(result.nextPageParam());
        ppMemberAdapter.setOnMoreListener(new OnMoreListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onMore(PagingParam params) {
                PPCore.getInstance().listExternPPMember(
                        ppMemberAdapter.new MoreApiCallback<MemberInfo>() {

                            @Override
                            public void addItem(List<MemberInfo> list) {
                                for (MemberInfo info : list) {
                                    ppMemberAdapter.add(info);
                                }
                            }
                        }, svc, params);
            }
        });

        // This notification lets the member-count observer show or hide the label for the new
        // total.
        ppMemberAdapter.notifyDataSetChanged();
    }

}
