/*
 * Shows the achievements of the app whose id arrives in the "APP_ID" intent extra. init wires a
 * disabled, non-choosable list to an adapter of AchvItem rows and loads the three drawables every
 * row icon needs before calling reloadData. A logged-in user gets one composite GET that fetches
 * both a summary for the header and the list, while anyone else gets the list alone; both paths
 * end in setAchvs. Anonymous members also see a compare button that opens the account-merge
 * screen, and a successful merge result sends them to the dashboard's Game tab and closes this
 * screen.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPAchievementInfoNoHeader;
import com.brareno.ui.widget.image.PPAchvImage;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

import java.util.List;
import java.util.Map;

/**
 * 게임의 업적을 보여주는 화면. 
 *
 */
public class PPAchievementMain extends PPWhiteLabelSupportingActivity {

    // data
    long appId;
    /**
     * Holds AchvItem rows and is rebuilt by every setAchvs call.
     */
    AchievementAdapter adapter;
    
    /**
     * Shared by every AchvItem's icon, so these must be loaded before any row is created; init
     * loads them before reloadData.
     */
    BitmapDrawable locked;
    BitmapDrawable defaultImg;
    BitmapDrawable loading;
    
    //view
    ListView listView;
    
    
    @Override
    int getContentId() {
        return R.layout.pp_achievement_main;
    }

    @Override
    PPDelegate.UIType getWhiteLabelType() {
        return PPDelegate.UIType.ACHIEVEMENT;
    }

    @Override
    void init() {
        setTitle(getString(R.string.pp_tab_game_achievement));
        Bundle b = getIntent().getExtras();
        // Bundle.getLong gives 0 when the key is absent.
        appId = b.getLong("APP_ID");

        listView = (ListView) findViewById(R.id.pp_achvs);

        adapter = new AchievementAdapter(this, R.layout.pp_row_achievement);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        // With auto-notify off, add() in setAchvs does not refresh the list for each item;
        // setAchvs sends one notifyDataSetChanged after all rows are added.
        adapter.setNotifyOnChange(false);
        // Rows are display-only, and setAchvs sizes the list to fit its children instead of
        // letting it scroll.
        listView.setEnabled(false);

        locked = Utility.getBitmapDrawable(R.drawable.pp_locked_achivement_icon, getResources());
        defaultImg = Utility.getBitmapDrawable(R.drawable.pp_ic_achievement_list, getResources());
        loading = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());

        // 비회원 로그인인 경우 친구와 비교하기 버튼을 보여준다
        if (isAnonyUser()) {
            Button compareButton = (Button) findViewById(R.id.pp_anony_compare_frnd);
            compareButton.setVisibility(View.VISIBLE);
            compareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 요청 코드 1123925: 비회원 계정 통합 화면
                    UIHelper.openAnonymousMerge(PPAchievementMain.this, UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE, null, PPCore.getInstance().getLoginMember().getNickname());
                }
            });
        }

        reloadData();
    }

    /**
     * 비회원(익명) 로그인 사용자인지 검사
     * @return 로그인 상태이고 비회원이면 true
     */
    private boolean isAnonyUser() {
        // The isLoggedIn check runs first, so getLoginMember is only called while a member is
        // logged in.
        return (PPCore.getInstance().isLoggedIn() && PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y);
    }

    class AchievementAdapter extends ArrayAdapter<AchvItem> {

        public AchievementAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Tag tag;
            // A new row is inflated and its child views are cached in a Tag; a recycled row reuses
            // the Tag stored on it.
            if (view == null) {
                LayoutInflater vi = LayoutInflater.from(getApplicationContext());
                view = vi.inflate(R.layout.pp_row_achievement, parent, false);
                tag = new Tag(view);
                view.setTag(tag);
            } else {
                tag = (Tag) view.getTag();
            }

            final AchvItem item = getItem(position);

            if (item != null) {
                tag.title.setText(item.achv.getTitle());
                tag.desc.setText(item.achv.getDesc());
                tag.point.setText(getString(R.string.pp_achv_point_with_format, item.achv.getPoint()));

                // The icon may load asynchronously; when it finishes, the callback invalidates the
                // whole list so that getView runs again and shows the loaded image.
                tag.iconView.setBackgroundDrawable(item.icon.getIcon(new PPImageCallback() {
                    public void onImageLoaded(BitmapDrawable drawable) {
                        notifyDataSetInvalidated();
                    }
                }));
                // Completed achievements show the check mark and the default point colour, and all
                // other statuses hide the check and grey out the points.
                if (item.achv.getStatus() == Achievement.Status.DONE) {
                    tag.doneCheck.setVisibility(View.VISIBLE);
                    tag.point.setTextColor(getResources().getColor(R.color.pp_text_default));
                } else {
                    tag.doneCheck.setVisibility(View.GONE);
                    tag.point.setTextColor(getResources().getColor(R.color.pp_text_row_grey));
                }
            }
            // Mirrors the row's pressed state onto the icon.
            tag.iconView.setPressed(view.isPressed());
            return view;
        }
    }

    class Tag {
        final ImageView iconView;
        final TextView title;
        final TextView desc;
        final TextView point;
        final ImageView doneCheck;

        Tag(View view) {
            iconView = (ImageView) view.findViewById(R.id.pp_icon);
            title = (TextView) view.findViewById(R.id.pp_name);
            desc = (TextView) view.findViewById(R.id.pp_description);
            point = (TextView) view.findViewById(R.id.pp_points);
            doneCheck = (ImageView) view.findViewById(R.id.pp_achv_check);
        }
    }

    /**
     * Wraps one achievement with its icon; the icon is given the loading, default and locked
     * drawables together with the achievement.
     */
    class AchvItem {
        Achievement achv;
        
        PPImage icon;

        boolean isSelected;

        AchvItem(Achievement achv) {
            this.achv = achv;
            icon = new PPAchvImage(loading, defaultImg, locked, achv);
        }
    }

    /**
     * Replaces the whole adapter contents. An empty result hides the list and shows the "none"
     * view. Otherwise the list height is recalculated from its rows.
     */
    final void setAchvs(List<Achievement> achvs) {
        adapter.clear();
        
        for (Achievement achv : achvs) {
            adapter.add(new AchvItem(achv));
        }

        adapter.notifyDataSetChanged();

        if (adapter.isEmpty()) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.pp_achv_none).setVisibility(View.VISIBLE);
        } else {
            Utility.setListViewHeightBasedOnChildren(listView, true);
        }
    }

    @Override
    protected void reloadData() {
        showLoadingSplash();
        if (PPCore.getInstance().isLoggedIn()) {
            // The two sub-requests are keyed "achv_sum" and "achv_list", and onSuccess reads the
            // results back by those same keys.
            CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);

            req.addReqItem(new CompositeReqItem("achv_sum", RequestFactory.MEMBER_APP_INFO, Util.newMap("app_id", appId, "member_id", "@self")));
            req.addReqItem(new CompositeReqItem("achv_list", RequestFactory.APP_ACHV_LIST_LOGIN, Util.newMap("app_id", appId)));

            PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

                @Override
                public void onSuccess(Map<String, CompositeRespItem> respData) {

                    PPAchievementInfoNoHeader achvHeader = (PPAchievementInfoNoHeader) findViewById(R.id.ac_info);
                    achvHeader.setVisibility(View.VISIBLE);
                    // The summary result is cast to MemberAppInfo and the list result to
                    // List<Achievement>, matching the two request types added above.
                    MemberAppInfo user = (MemberAppInfo) respData.get("achv_sum").getResultObject();

                    MemberAchvSummary summary = user.getAchvSummary();

                    // Without a summary the header is hidden again, but the list is still filled.
                    if (summary != null) {
                        achvHeader.setCount(summary.getTotalCount(), summary.getAchievedCount());
                        achvHeader.setPoint(summary.getTotalPoint(), summary.getEarnedPoint());
                    } else {
                        achvHeader.setVisibility(View.GONE);
                    }

                    List<Achievement> achvs = (List<Achievement>) respData.get("achv_list").getResultObject();
                    setAchvs(achvs);
                    stopLoadingSplash();
                }

                @Override
                public void onError(Throwable e) {
                    gotoError(e);
                }
            }, req, null);

        } else {
            // Without a login only the achievement list is fetched, so the summary header stays as
            // the layout defines it.
            PPCore.getInstance().getAchievements(new ApiCallbackAdapter<List<Achievement>>() {

                @Override
                public void onSuccess(List<Achievement> respData) {
                    setAchvs(respData);
                    stopLoadingSplash();
                }

                @Override
                public void onError(Throwable e) {
                    stopLoadingSplash();
                    gotoError(e);
                }
            }, appId);
        }

    }

    @Override
    boolean isTopOfWhiteLabeling() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles only a successful merge started from the compare button; every other result goes
        // to the superclass.
        if (requestCode == UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE && resultCode == RESULT_OK) {
            UIHelper.openDashboard(getApplicationContext(), BrareNoMain.TabId.Game);
            exit(this, false);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

}
