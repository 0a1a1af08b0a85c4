/*
 * Covers the drawer menu and the information screens: news by tab with its article page, the
 * about-us pages, partners with paging, and online consulting. The helpers click a row and read
 * the class of the started activity, wait until a list holds enough items and lay them out, and
 * feign a scroll to the end to ask for another page. Every test starts from reset(), and
 * assertNoSecretsInTheClear runs after each.
 */
package com.jalrera;

import static com.jalrera.Server.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.jalrera.activity.AboutUsPageActivity;
import com.jalrera.activity.AboutYiTouActivity;
import com.jalrera.activity.CooPartnersActivity;
import com.jalrera.activity.CooPartnersDetailActivity;
import com.jalrera.activity.HomePageActivity;
import com.jalrera.activity.LegalCounselActivity;
import com.jalrera.activity.LoginActivity;
import com.jalrera.activity.NewsAndTrendsPageActivity;
import com.jalrera.activity.PersonalCenterPageActivity;
import com.jalrera.activity.ProfessTeamActivity;
import com.jalrera.activity.R;
import com.jalrera.activity.YiTouNewsActivity;
import com.jalrera.activity.ZaiXianZiXunPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer menu and the information pages: news, about us, online consulting. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void nothingSecretCrossedTheNetworkInTheClear() {
        assertNoSecretsInTheClear();
    }

    /**
     * Takes the next started intent off the queue, so each call sees only what its own click
     * started.
     */
    private static String startedBy(Activity a, int row) {
        click(a, row);
        Intent next = shadowOf(a).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private static ListView filledList(Activity a, int id, int rows) {
        ListView list = (ListView) a.findViewById(id);
        // Footer views are subtracted so a footer is not counted as a row. populateItems then lays
        // out the children that getChildAt reads.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() >= rows);
        shadowOf(list).populateItems();
        return list;
    }

    /** Scrolls the list to its last row and lets it rest, which asks for the next page. */
    private static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener l = shadowOf(list).getOnScrollListener();
        int count = list.getAdapter().getCount();
        // Reports every item as visible, from item 0 through count, so the last item counts as
        // shown before the idle state is sent.
        l.onScroll(list, 0, count, count);
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void drawerRowsReachTheirScreensAndLogOut() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertEquals(HomePageActivity.class.getName(), startedBy(home, R.id.drawer_son_shouye_rl));
        assertEquals(NewsAndTrendsPageActivity.class.getName(), startedBy(home, R.id.drawer_son_xinwendongtai_rl));
        // Logged out, this row leads to LoginActivity; after logInDemo, the same row leads to
        // PersonalCenterPageActivity.
        assertEquals(LoginActivity.class.getName(), startedBy(home, R.id.drawer_son_gerenzhongxin_rl));
        assertEquals(ZaiXianZiXunPageActivity.class.getName(), startedBy(home, R.id.drawer_son_zaixianzixun_rl));
        assertEquals(AboutUsPageActivity.class.getName(), startedBy(home, R.id.drawer_son_guanyuwomen_rl));

        String session = logInDemo();
        assertEquals(PersonalCenterPageActivity.class.getName(), startedBy(home, R.id.drawer_son_gerenzhongxin_rl));
        click(home, R.id.drawer_son_tuichudenglu_rl);
        // Logging out clears loginType and the auto flag, and the server then refuses the old
        // session with code 201.
        waitFor(() -> prefs("user").getString("loginType", null) == null);
        assertNull(prefs("autoLogin").getString("auto", null));
        assertEquals(201, post("https://www.lender.example/mobile/getUserInfo.action", "jsessionId=" + session).optInt("code"));
    }

    @Test
    public void newsListShowsArticlesByTabAndOpensOne() {
        NewsAndTrendsPageActivity news = Robolectric.buildActivity(NewsAndTrendsPageActivity.class).setup().get();
        ListView list = filledList(news, R.id.newsandtrends_NoScrollListView, 5);
        assertEquals("行业监管新规发布", rowText(list.getChildAt(0), R.id.newsandtrends_item_textView1));
        click(news, R.id.yitouxinwen_imageView);
        // The second tab's list holds four articles plus one footer, hence the minus one.
        waitFor(() -> list.getAdapter().getCount() - 1 == 4);
        shadowOf(list).populateItems();
        assertEquals("平台上线新功能", rowText(list.getChildAt(0), R.id.newsandtrends_item_textView1));

        list.getChildAt(0).performClick();
        Intent open = shadowOf(news).getNextStartedActivity();
        // The article id travels as a string extra, and the article page shows the matching title
        // once loaded.
        assertEquals("306", open.getStringExtra("articleId"));
        YiTouNewsActivity article = Robolectric.buildActivity(YiTouNewsActivity.class, open).setup().get();
        waitFor(() -> text(article, R.id.yitounews_textView1).equals("平台上线新功能"));
        WebView web = (WebView) article.findViewById(R.id.yitounews_webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("正文内容"));
    }

    private static String rowText(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private static String webData(Activity a, int id) {
        WebView web = (WebView) a.findViewById(id);
        // Waits for the first loadDataWithBaseURL call and returns the data it loaded.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aboutUsPagesShowTheirContent() {
        AboutUsPageActivity about = Robolectric.buildActivity(AboutUsPageActivity.class).setup().get();
        assertEquals(AboutYiTouActivity.class.getName(), startedBy(about, R.id.aboutyitou_rl));
        assertEquals(ProfessTeamActivity.class.getName(), startedBy(about, R.id.zhuanjiatuandui_rl));
        assertEquals(LegalCounselActivity.class.getName(), startedBy(about, R.id.falvguwen_rl));
        assertEquals(CooPartnersActivity.class.getName(), startedBy(about, R.id.hezuohuoban_rl));

        assertTrue(webData(Robolectric.buildActivity(AboutYiTouActivity.class).setup().get(), R.id.aboutYiTouPage_webView).contains("平台成立于2014年"));
        LegalCounselActivity legal = Robolectric.buildActivity(LegalCounselActivity.class).setup().get();
        assertTrue(webData(legal, R.id.legalCounsel_webView).contains("金盾律师事务所"));
        assertEquals(View.VISIBLE, legal.findViewById(R.id.scrollView1).getVisibility());
        ListView team = filledList(Robolectric.buildActivity(ProfessTeamActivity.class).setup().get(), R.id.professTeam_listView, 3);
        assertEquals("李明 风控总监", rowText(team.getChildAt(0), R.id.professteam_list_item_textView1));

        CooPartnersActivity partners = Robolectric.buildActivity(CooPartnersActivity.class).setup().get();
        ListView list = filledList(partners, R.id.coopartners_listView, 6);
        // Six partners on the first page; the scroll brings the next page, for eight in all.
        scrollToEnd(list);
        filledList(partners, R.id.coopartners_listView, 8);
        list.getChildAt(0).performClick();
        // The first partner's row opens the detail page, which must show that partner's title.
        CooPartnersDetailActivity detail = Robolectric.buildActivity(CooPartnersDetailActivity.class,
                shadowOf(partners).getNextStartedActivity()).setup().get();
        waitFor(() -> text(detail, R.id.cooPartnersDetail_textView1).equals("中融担保"));
    }

    @Test
    public void partnersBeforeAMalformedOneAreShown() {
        // Replaces the partner data with two entries, the second of them without a summary.
        setData("partners", "[{\"articleID\": \"401\", \"title\": \"中融担保\", \"summary\": \"成立于2005年\"},"
                + " {\"articleID\": \"402\", \"title\": \"安和担保\"}]");
        CooPartnersActivity partners = Robolectric.buildActivity(CooPartnersActivity.class).setup().get();
        // Waiting for the progress bar to go first makes sure loading has ended, whatever its
        // outcome, before the list is checked.
        waitFor(() -> partners.findViewById(R.id.round_progressBar).getVisibility() == View.GONE);
        ListView list = filledList(partners, R.id.coopartners_listView, 1);
        assertEquals("中融担保", rowText(list.getChildAt(0), R.id.coopartners_list_item_textView1));
    }

    @Test
    public void consultingListShowsTheServiceContacts() {
        ZaiXianZiXunPageActivity zixun = Robolectric.buildActivity(ZaiXianZiXunPageActivity.class).setup().get();
        // Waits for three contacts, then checks the first row's name and number fields.
        ListView list = filledList(zixun, R.id.zaixianzixun_listView, 3);
        assertEquals("客服小宜", rowText(list.getChildAt(0), R.id.zaixianzixun_list_item_textView1));
        assertEquals("800012345", rowText(list.getChildAt(0), R.id.zaixianzixun_list_item_textView3));
    }
}
