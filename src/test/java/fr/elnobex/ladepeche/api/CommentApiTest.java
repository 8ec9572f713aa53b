/*
 * Posts a reply as a stored connected user, then reads the comment list straight from the back
 * end's replacement. The test checks that the reply sits under comment 501, with the author pseudo
 * the replacement gives that user.
 */
package fr.elnobex.ladepeche.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.SOCommentsAPI;
import fr.elnobex.ladepeche.retrofit.model.SOComment;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.retrofit.response.DataCommentPost;
import fr.elnobex.ladepeche.TestApp;

@RunWith(RobolectricTestRunner.class)
public class CommentApiTest {

    @Before
    public void setUp() {
        // Each test gets a freshly started replacement, stopped again in tearDown.
        TestApp.startBackend();
    }

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    @Test
    public void postedReplyIsListedUnderItsComment() throws Exception {
        SOUser user = new SOUser();
        user.setId("100002");
        // postCommentSO posts as the user stored here. The later assertion expects the pseudo
        // PaulM for this id.
        RealmManager.setSOConnectedUser(user);
        ApiResults results = new ApiResults();

        new CommentApi(results).postCommentSO(10001, "Bonne nouvelle pour le quartier", 501);

        ApiResults.Result result = results.next();
        assertTrue(result.success);
        assertEquals("SUCCESS", ((DataCommentPost) result.payload).getStatus().getMessage());
        // A synchronous execute on the test thread reads the list without going through
        // CommentApi. It shows what the back end kept, not what the API class reports.
        List<SOComment> comments = SOClientAPI.getClient().create(SOCommentsAPI.class)
                .getCommentsList("10001", "YOUR_COMMENTS_APP_KEY").execute().body().getData().getComments();
        boolean listed = false;
        for (SOComment comment : comments) {
            if (comment.getCommentId() == 501) {
                for (SOComment reply : comment.getChildren()) {
                    // The or-assignment means any matching reply under 501 counts, whatever its
                    // position among the children.
                    listed |= reply.getText().equals("Bonne nouvelle pour le quartier") && reply.getPseudo().equals("PaulM");
                }
            }
        }
        assertTrue(listed);
    }
}
