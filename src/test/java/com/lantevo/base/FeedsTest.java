/*
 * Runs each feed class under Robolectric against a server from ContentServer that is started
 * before every test and shut down after it. Two helpers feed the tests. load points a feed at a
 * server path, hands GraphQL feeds their query, starts the feed and returns the first value its
 * observers receive. told skips the network and passes a JSON string straight to parseData. The
 * tests then check the parsed items and the feeds' lookup helpers, and the last test checks how
 * the feeds fall back on missing keys and bodies that are not JSON.
 */
package com.lantevo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantevo.base.feeds.CompetitionsFeed;
import com.lantevo.base.feeds.DABNowPlayingFeed;
import com.lantevo.base.feeds.EpisodeFeed;
import com.lantevo.base.feeds.GenericGraphQLFeed;
import com.lantevo.base.feeds.NetworkSettingsFeed;
import com.lantevo.base.feeds.NowLiveFeed;
import com.lantevo.base.feeds.OmnyEventFeed;
import com.lantevo.base.feeds.PreferenceStationFeed;
import com.lantevo.base.feeds.ShowFeed;
import com.lantevo.base.feeds.ShowsFeed;
import com.lantevo.base.feeds.StationFeed;
import com.lantevo.base.feeds.StationScheduleFeed;
import com.lantevo.base.feeds.UserLocationFeed;
import com.lantevo.base.models.CompetitionItem;
import com.lantevo.base.models.PodcastItem;
import com.lantevo.base.models.ShowItem;
import com.lantevo.base.models.StationScheduleItem;
import com.lantevo.base.models.StationItem;
import com.thisisaim.framework.model.okhttp3.JSONFeed;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contentapi.ContentServer;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    /**
     * A new server per test, so the requests it records (read with takeRequest in the DAB test)
     * come only from that test.
     */
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = ContentServer.start(0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Starts the feed against the server (a GraphQL POST when a query is given), returns what its observers got. */
    private Object load(JSONFeed feed, String path, String query) throws Exception {
        // The feed's own url is overwritten, so every request in these tests goes to the local
        // server whatever address the feed was built with.
        feed.url = server.url(path).toString();
        // A query is given only to GraphQL feeds; passing one for any other feed fails on this
        // cast, so the DAB and Omny tests pass null.
        if (query != null) ((GenericGraphQLFeed) feed).setQuery(query);
        List<Object> told = new ArrayList<>();
        // The observer is registered before startFeed so that the first notification cannot be
        // missed.
        feed.addObserver((observable, data) -> told.add(data));
        feed.startFeed();
        // await gives up after about five seconds without failing, so a feed that never notifies
        // shows up as an IndexOutOfBoundsException on the next line.
        TestApp.await(() -> !told.isEmpty());
        return told.get(0);
    }

    /**
     * Parses synchronously with no server, and tests read get(0) right after, so they rely on
     * parseData notifying its observers before it returns.
     */
    private static List<Object> told(JSONFeed feed, String json) throws Exception {
        List<Object> told = new ArrayList<>();
        feed.addObserver((observable, data) -> told.add(data));
        feed.parseData(new JSONObject(json));
        return told;
    }

    @Test
    public void stationsGroupNonDigitalStationsUnderTheirState() throws Exception {
        StationFeed feed = new StationFeed();
        // The server gives four stations, but the titled list has 5 entries: the headings "NSW"
        // and "VIC" as plain strings plus three stations, so one station is expected to be left
        // out.
        assertEquals(4, ((List<?>) load(feed, "/graphql", "{ stations { stationCode stationType state } }")).size());
        List<Object> list = feed.getListWithTitle();
        assertEquals(5, list.size());
        // indexOf finds the heading string, and the stations of that state follow it in order,
        // MET1 then MET3.
        int nsw = list.indexOf("NSW");
        assertEquals("MET1", ((StationItem) list.get(nsw + 1)).stationCode);
        assertEquals("MET3", ((StationItem) list.get(nsw + 2)).stationCode);
        assertEquals("MET2", ((StationItem) list.get(list.indexOf("VIC") + 1)).stationCode);
    }

    @Test
    public void stationScheduleIsReadFromTheStation() throws Exception {
        Object schedule = load(new StationScheduleFeed(), "/graphql", "{ station(stationCode: \"MET1\") { stationSchedules { items { showName } } } }");
        // The schedule item's items list is read in server order, and the third entry (index 2) is
        // "Drive".
        assertEquals("Drive", ((StationScheduleItem) schedule).items.get(2).showName);
    }

    @Test
    public void preferenceStationDropsEmptyShowsAndListsItsStationCodes() throws Exception {
        PreferenceStationFeed feed = new PreferenceStationFeed();
        load(feed, "/graphql", "{ station(stationCode: \"MET1\") { stationCode shows { name numberOfEpisodes } digitalStations { stationCode } } }");
        // Of the shows the server returns, only one is kept, in line with the test name about
        // dropping shows without episodes.
        assertEquals(1, feed.item.shows.size());
        // The station's own code comes first, followed by its digital stations' codes.
        assertEquals(Arrays.asList("MET1", "MDIG"), feed.getStationsIds());
        // Parsing a second body with no digital stations gives just MET2, so each parse replaces
        // the code list rather than adding to it.
        told(feed, "{\"data\": {\"station\": {\"stationCode\": \"MET2\"}}}");
        assertEquals(Arrays.asList("MET2"), feed.getStationsIds());
    }

    @Test
    public void showsWithoutEpisodesAreDropped() throws Exception {
        List<?> shows = (List<?>) load(new ShowsFeed(), "/graphql", "{ shows { name numberOfEpisodes } }");
        // Two shows remain once the ones without episodes are dropped, with "Mornings" second.
        assertEquals(2, shows.size());
        assertEquals("Mornings", ((ShowItem) shows.get(1)).name);
    }

    @Test
    public void showFindsItsEpisodeById() throws Exception {
        ShowFeed feed = new ShowFeed();
        load(feed, "/graphql", "{ show(id: \"s1\") { name episodes { items { id title } } } }");
        assertEquals("Tuesday", feed.getPodcastById("e2").title);
        // An id absent from the loaded show's episodes gives null, not an exception.
        assertNull(feed.getPodcastById("e9"));
    }

    @Test
    public void episodeIsReadWithItsShow() throws Exception {
        PodcastItem episode = (PodcastItem) load(new EpisodeFeed(), "/graphql", "{ episode(id: \"e2\") { id title audioSizeInBytes show { name } } }");
        assertEquals("Tuesday", episode.title);
        // The size is read as a number from the JSON.
        assertEquals(9437184, episode.audioSizeInBytes);
        assertEquals("Breakfast", episode.show.name);
    }

    @Test
    public void nowLiveCurrentShowIsTheFirstItem() throws Exception {
        NowLiveFeed feed = new NowLiveFeed();
        load(feed, "/graphql", "{ nowlive { items { showName } } }");
        // The current show is expected to be the first item of the now-live list.
        assertEquals("Breakfast", feed.getCurrentShow().showName);
    }

    @Test
    public void competitionsAreNewestFirst() throws Exception {
        List<?> items = (List<?>) load(new CompetitionsFeed(), "/graphql", "{ multiStationsCompetitions { items { title date } } }");
        assertEquals("Holiday", ((CompetitionItem) items.get(0)).title);
        assertEquals("Concert tickets", ((CompetitionItem) items.get(1)).title);
        // The server's third competition has no date, so the undated entry is expected after the
        // dated ones.
        assertNull(((CompetitionItem) items.get(2)).getTimeInDate());

        // The later date ("New") is expected first and the earlier one ("Old") second, even though
        // "Old" comes first in the body and an undated item sits between them.
        items = (List<?>) told(new CompetitionsFeed(), "{\"data\": {\"multiStationsCompetitions\": {\"items\": [{\"title\": \"Old\", \"date\": \"2026-01-01T00:00:00Z\"}, {\"title\": \"Undated\"}, {\"title\": \"New\", \"date\": \"2026-06-01T00:00:00Z\"}]}}}").get(0);
        assertEquals("New", ((CompetitionItem) items.get(0)).title);
        assertEquals("Old", ((CompetitionItem) items.get(1)).title);
    }

    @Test
    public void networkSettingsPickImagesFromTheirLists() throws Exception {
        NetworkSettingsFeed feed = new NetworkSettingsFeed();
        load(feed, "/graphql", "{ networkSettings { stationMobileImages showMobileImages talentBrandedSmallImages } }");
        assertTrue(feed.hasStationMobileImage() && feed.hasShowBackgroundImage() && feed.hasTalentBrandedSmallImage());
        // A random pick cannot be pinned to one value, so the station image is checked by suffix
        // and the other two only for membership in their lists.
        assertTrue(feed.getStationMobileImageRandom().endsWith("station1.png"));
        assertTrue(feed.networkSettingItem.showMobileImages.contains(feed.getShowBackgroundImageRandom()));
        assertTrue(feed.networkSettingItem.talentBrandedSmallImages.contains(feed.getTalentBrandedSmallImageRandom()));
    }

    @Test
    public void userLocationGivesTheNearestStationAndPostcode() throws Exception {
        UserLocationFeed feed = new UserLocationFeed();
        // The observers receive the nearest station, while the postcode is kept on the feed's
        // userPostcode field.
        StationItem nearest = (StationItem) load(feed, "/graphql", "{ nearestStation { stationCode } userPostcode }");
        assertEquals("MET2", nearest.stationCode);
        assertEquals("3000", feed.userPostcode);
        assertFalse(feed.error);
    }

    @Test
    public void dabNowPlayingFindsTheStationWithASong() throws Exception {
        DABNowPlayingFeed feed = new DABNowPlayingFeed();
        assertEquals(3, ((List<?>) load(feed, "/dab", null)).size());
        // The lookup is given a lowercase code and still finds the station; MET2 is expected to
        // have no current song, so it gives null.
        assertEquals("Third Song", feed.getCurrentSongByStationCode("met3").nowplaying.title);
        assertNull(feed.getCurrentSongByStationCode("MET2"));
        assertEquals("GET", server.takeRequest().getMethod());
    }

    @Test
    public void omnyIsEnabledUntilTheServerSaysOtherwise() throws Exception {
        OmnyEventFeed feed = new OmnyEventFeed();
        // The feed is enabled before any load, and only the /omny response turns it off.
        assertTrue(feed.isEnabled());
        load(feed, "/omny", null);
        assertFalse(feed.isEnabled());
    }

    @Test
    public void missingKeysAndBadBodiesFallBack() throws Exception {
        // Each body without the expected keys is expected to yield an empty list or an empty item
        // instead of an error.
        assertTrue(((List<?>) told(new NowLiveFeed(), "{}").get(0)).isEmpty());
        assertNull(((ShowItem) told(new ShowFeed(), "{\"data\": {}}").get(0)).name);
        assertTrue(((List<?>) told(new ShowsFeed(), "{}").get(0)).isEmpty());
        assertTrue(((List<?>) told(new DABNowPlayingFeed(), "{}").get(0)).isEmpty());

        NetworkSettingsFeed settings = new NetworkSettingsFeed();
        // With no networkSettings key, the images are read from mixSettings instead.
        told(settings, "{\"data\": {\"mixSettings\": {\"stationMobileImages\": [\"mix.png\"]}}}");
        assertEquals("mix.png", settings.getStationMobileImageRandom());

        UserLocationFeed location = new UserLocationFeed();
        // A nearestStation that is not an object notifies null, yet the postcode is still read and
        // no error is set.
        assertNull(told(location, "{\"data\": {\"nearestStation\": \"none\", \"userPostcode\": \"2000\"}}").get(0));
        assertEquals("2000", location.userPostcode);
        assertFalse(location.error);
        // error is set only when the body lacks "data", and the next body that has "data" clears
        // it again.
        told(location, "{}");
        assertTrue(location.error);
        told(location, "{\"data\": {}}");
        assertFalse(location.error);

        OmnyEventFeed omny = new OmnyEventFeed();
        List<Object> told = new ArrayList<>();
        omny.addObserver((observable, data) -> told.add(data));
        // The Omny feed parses an InputStream; a body that is not JSON is expected to be passed to
        // observers as an Exception and to leave the feed enabled.
        omny.parseData(new ByteArrayInputStream("<html>".getBytes()));
        assertTrue(told.get(0) instanceof Exception);
        assertTrue(omny.isEnabled());
    }
}
