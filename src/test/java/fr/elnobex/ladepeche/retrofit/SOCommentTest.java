/*
 * Parses five comments with Gson and sorts them with Collections.reverseOrder(), so the expected
 * order follows from SOComment's own compareTo.
 */
package fr.elnobex.ladepeche.retrofit;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.elnobex.ladepeche.retrofit.model.SOComment;

public class SOCommentTest {

    /** NewsDetailActivity sorts with reverseOrder(): newest first, same time by id, undated last. */
    @Test
    public void reverseOrderPutsTheNewestFirst() {
        // In UTC, comment 3 (07:30+0100) is 06:30, comments 1 and 4 (08:10+0200) are both 06:10,
        // comment 5 is 21:00 the day before, and comment 2 has a date that cannot be parsed.
        List<SOComment> comments = new Gson().fromJson("["
                + "{\"comment_id\": 1, \"deposit_date\": \"2024-05-28T08:10:00+0200\"},"
                + "{\"comment_id\": 2, \"deposit_date\": \"n/a\"},"
                + "{\"comment_id\": 3, \"deposit_date\": \"2024-05-28T07:30:00+0100\"},"
                + "{\"comment_id\": 4, \"deposit_date\": \"2024-05-28T08:10:00+0200\"},"
                + "{\"comment_id\": 5, \"deposit_date\": \"2024-05-27T23:00:00+0200\"}]",
                new TypeToken<ArrayList<SOComment>>() {}.getType());

        // reverseOrder inverts compareTo, so the expected 3, 4, 1, 5, 2 means compareTo puts older
        // before newer, the lower id first at the same instant, and an undated comment before any
        // dated one.
        Collections.sort(comments, Collections.reverseOrder());

        List<Integer> ids = new ArrayList<>();
        for (SOComment comment : comments) {
            ids.add(comment.getCommentId());
        }
        assertEquals(List.of(3, 4, 1, 5, 2), ids);
    }
}
