/*
 * Checks NewsStreams.checkIfNewsUpdate, which compares stored news with the server's news list and
 * keeps only what changed. check() wraps a reply string in an OkHttp body and applies the function
 * to a Tuple of the stored list and that body. The result is the news to update, create or delete,
 * and the shared preference flag isLeFilUpdate is raised when there is any.
 */
package fr.alsatec.pro.coprapro.lefil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import fr.alsatec.pro.coprapro.AppTest;
import fr.alsatec.pro.coprapro.lefil.viewmodel.NewsStreams;
import fr.alsatec.pro.coprapro.model.Tuple;
import fr.alsatec.pro.coprapro.model.entities.News;
import fr.alsatec.pro.coprapro.utils.CustomSharedPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.junit.Test;

public class NewsStreamsTest extends AppTest {

    /**
     * A stored news with fixed texts; the tests vary only its id and dateUpdate, and the order
     * field simply reuses the id.
     */
    private static News stored(int id, String dateUpdate) {
        return new News(id, "court", "long", "2026-01-01 00:00:00", dateUpdate, id, "");
    }

    private static List<News> check(CustomSharedPref pref, List<News> stored, String reply) throws Exception {
        ResponseBody body = ResponseBody.create(MediaType.parse("application/json"), reply);
        return NewsStreams.checkIfNewsUpdate(pref).apply(new Tuple<>(stored, body));
    }

    @Test
    public void newChangedUnchangedAndRemovedNews() throws Exception {
        CustomSharedPref pref = CustomSharedPref.getInstance(app);
        List<News> result = check(pref, new ArrayList<>(Arrays.asList(stored(1, "d1"), stored(2, "d2"), stored(3, "d3"))),
                "{data: [{id: 1, date_create: 'c', date_update: 'd1', order: 1}, {id: 2, date_create: 'c', date_update: 'd2-new', order: 2},"
                        + " {id: 4, date_create: 'c', date_update: 'd4', order: 3}]}");

        // 1 is unchanged and left out; 2 changed; 4 is new; 3 is no longer listed.
        assertEquals(3, result.size());
        // The result order is the reply's changed and new entries, in reply order, followed by
        // stored news that the reply no longer lists.
        assertEquals(2, result.get(0).getId());
        // A changed news is marked neither create nor delete and carries the reply's new
        // date_update.
        assertFalse(result.get(0).isCreate());
        assertFalse(result.get(0).isDelete());
        assertEquals("d2-new", result.get(0).getDateUpdate());
        assertEquals(4, result.get(1).getId());
        assertTrue(result.get(1).isCreate());
        assertEquals(3, result.get(2).getId());
        assertTrue(result.get(2).isDelete());
        // The flag is raised because the list isn't empty.
        assertTrue(pref.isLeFilUpdate());
    }

    @Test
    public void nothingChangedLeavesTheFlagAndABadReplyFails() throws Exception {
        CustomSharedPref pref = CustomSharedPref.getInstance(app);
        assertTrue(check(pref, new ArrayList<>(Arrays.asList(stored(1, "d1"))), "{data: [{id: 1, date_create: 'c', date_update: 'd1', order: 1}]}").isEmpty());
        // An empty result leaves isLeFilUpdate false.
        assertFalse(pref.isLeFilUpdate());
        // A reply with no data array throws JSONException instead of giving a list.
        assertThrows(JSONException.class, () -> check(pref, new ArrayList<>(Arrays.asList(stored(1, "d1"))), "{error: 'maintenance'}"));
    }
}
