/*
 * Checks the home, shop and conversation tabs of Main, logged in as u1, against the stub server's
 * tables. Each test first reads adapter counts and the texts rendered in views. It then changes a
 * server table or the IM client and drags the list down with pull, so the second round of
 * assertions shows data fetched again on refresh. The helpers count and shown read a view's state,
 * and pull walks up to the enclosing PullRefreshView and replays a drag gesture on it.
 */
package com.dratenex.ygsj;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.controls.pullrefresh.PullRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs: home, shop and conversations show the server's records; pull to refresh reloads them. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private StubServer server;
    private Main main;

    @Before
    public void setUp() {
        server = AppDriver.server();
        AppDriver.login("u1");
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /** The user drags the tab holding this view down past the pull header and lets go. */
    private static void pull(View inside) {
        View v = inside;
        // Climbs parents until it reaches a PullRefreshView; the view must sit inside one, or the
        // walk runs past the root and getParent is called on null.
        while (!(v instanceof PullRefreshView)) {
            v = (View) v.getParent();
        }
        // Child 0 is the pull header; a negative top margin is taken as the sign that no refresh
        // is still showing, so a new pull is not sent into one that is still running.
        View header = ((PullRefreshView) v).getChildAt(0);
        AppDriver.waitFor("the last refresh over", 10000, () -> ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin < 0);
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at y 10, moves to 40, moves to 400, moves again at 400, then
        // lifts, all at x 100 and 50 ms apart: a 390 pixel drag that ends with a release.
        int[] ys = {10, 40, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < ys.length; k++) {
            // All events share the down time t and are recycled right after dispatch, since obtain
            // takes them from a shared pool.
            MotionEvent e = MotionEvent.obtain(t, t + k * 50, actions[k], 100, ys[k], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static int count(View list) {
        AdapterView<?> a = (AdapterView<?>) list;
        // Returns zero while no adapter is set, so wait conditions can be tested before a list is
        // first loaded.
        return a.getAdapter() == null ? 0 : a.getAdapter().getCount();
    }

    private String shown(int id) {
        return AppDriver.texts(main.findViewById(id));
    }

    @Test
    public void homeShowsTheVolunteerCardJobsAndNews() {
        View news = main.findViewById(R.id.lvRecommendNews);
        // Only the news count is waited on; the two job lists are read right after it, so they
        // must already be filled by the time news has three rows.
        AppDriver.waitFor("the home records", 10000, () -> count(news) == 3);
        assertEquals(4, count(main.findViewById(R.id.lvCommonwealJobRecommend)));
        assertEquals(2, count(main.findViewById(R.id.lvCommonwealJobRecommend3)));
        AppDriver.idleFor(300);
        assertTrue(shown(R.id.lvCommonwealJobRecommend).contains("敬老院陪伴服务"));
        assertTrue(shown(R.id.lvRecommendNews).contains("冬季关爱老人行动启动"));
        assertEquals("8", ((TextView) main.findViewById(R.id.tvVolunteerDays)).getText().toString());
        assertEquals("21", ((TextView) main.findViewById(R.id.tvVolunteerHour)).getText().toString());
        assertTrue(shown(R.id.wwvUserCommonwealType).contains("社区清洁"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnQuestionnaire).getVisibility());

        // Adds a fourth News row on the server; the list reaches four only after the pull below,
        // which shows that the refresh fetches the news again.
        Map<String, Object> n = new HashMap<String, Object>();
        n.put("InfoID", "n9");
        n.put("TypeID", 1);
        n.put("InfoName", "志愿者之夜");
        n.put("CreateTime", "2026-12-18");
        n.put("TitleImage", "n9.jpg");
        server.table("News").add(n);
        pull(news);
        AppDriver.waitFor("the refreshed news", 10000, () -> count(news) == 4);

        main.findViewById(R.id.layoutCommonwealCompany).performClick();
        assertEquals(Company.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.layoutCommonwealJob).performClick();
        assertEquals(CommonwealJobMap.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeSwitchesBetweenRecommendAndDiscover() {
        AppDriver.waitFor("the user's types", 10000, () -> shown(R.id.wwvUserCommonwealType).contains("社区清洁"));
        TextView recommend = main.findViewById(R.id.tvRecommend), discover = main.findViewById(R.id.tvDiscover);
        discover.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutDiscover).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutRecommend).getVisibility());
        // shown is expected to give an empty string for the layout that is gone.
        assertEquals("", shown(R.id.layoutRecommend));
        assertEquals(main.getColor(R.color.bar_title), discover.getCurrentTextColor());
        assertEquals(main.getColor(R.color.text_999), recommend.getCurrentTextColor());
        recommend.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.layoutDiscover).getVisibility());
        assertTrue(shown(R.id.layoutRecommend).contains("社区清洁"));
        assertEquals(main.getColor(R.color.bar_title), recommend.getCurrentTextColor());
    }

    @Test
    public void shopShowsTheGoodsTypesGoodsAndCart() {
        // The third indicator opens the shop tab.
        main.findViewById(R.id.id_indicator_three).performClick();
        View goods = main.findViewById(R.id.gvGoodsRecommend);
        AppDriver.waitFor("the shop records", 10000, () -> count(goods) == 4);
        assertEquals(5, count(main.findViewById(R.id.gvGoodsType)));
        AppDriver.idleFor(300);
        assertTrue(shown(R.id.gvGoodsType).contains("粮油食品"));
        assertTrue(shown(R.id.gvGoodsRecommend).contains("五常大米5kg"));
        assertEquals("1", ((TextView) main.findViewById(R.id.tvShoppingCartNum)).getText().toString());
    }

    @Test
    public void conversationsShowTheImPeersAndALongPressDeletes() {
        // The conversation tab is checked only after the IM client reports a logged-in user.
        AppDriver.waitFor("the IM login", 10000, () -> JMessageClient.getMyInfo() != null);
        main.findViewById(R.id.id_indicator_two).performClick();
        AppDriver.waitFor("the empty list's note", 10000, () -> shown(R.id.layoutNoData).contains("暂无会话"));
        // Two incoming messages arrive, from ygsj_u2 and ygsj_c1; the list shows them only after
        // the pull, under display names rather than these ids.
        JMessageClient.receiveSingleTextMessage("ygsj_u2", null, "周六一起去敬老院吗？");
        JMessageClient.receiveSingleTextMessage("ygsj_c1", "ygsj_company", "感谢您的报名");
        ListView list = main.findViewById(R.id.lvConversation);
        pull(list);
        AppDriver.waitFor("the conversation rows", 10000, () -> shown(R.id.lvConversation).contains("小芳")
                && shown(R.id.lvConversation).contains("阳光公益服务中心"));
        assertEquals("", shown(R.id.layoutNoData));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutNewApplyMessage).getVisibility());

        // Renames User row 1 on the server; the refreshed row shows the new name, so names are
        // fetched again on each refresh.
        server.table("User").get(1).put("Nickname", "芳芳");
        pull(list);
        AppDriver.waitFor("the refreshed names", 10000, () -> shown(R.id.lvConversation).contains("芳芳"));

        // Calls the long-press listener of row 0 directly, then confirms the deletion in the
        // dialog; one conversation must remain in both the IM client and the adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppDriver.dialog().findViewById(R.id.dialog_creator_delete).performClick();
        assertEquals(1, JMessageClient.getConversationList().size());
        assertEquals(1, count(list));
    }
}
