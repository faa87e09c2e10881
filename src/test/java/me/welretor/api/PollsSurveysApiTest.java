/*
 * Signed in as user 501, this test caches the global polls and the polls of item 201 into
 * PollTable, then checks that polls 401 and 402 each have one row. It then answers one
 * multiple-choice question and one free-form question of survey 301. The server's SurveyResponses
 * collection must hold them in the order they were sent.
 */
package me.welretor.api;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.db.tables.PollTable;
import stubs.server.EventServer;

import static me.welretor.TestEvent.await;
import static me.welretor.api.ApiTestSupport.count;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PollsSurveysApiTest {

    @Test
    public void pollsAreCachedAndSurveyAnswersAreStored() throws Exception {
        ApiTestSupport.signedIn("501");

        ApiTestSupport.Receiver global = new ApiTestSupport.Receiver();
        ServerApi.getGlobalPolls(global);
        await("the global polls", FeedApiTest.finished(global));
        ApiTestSupport.Receiver session = new ApiTestSupport.Receiver();
        ServerApi.getPollsByItemId("201", session);
        await("the session polls", FeedApiTest.finished(session));
        // Each poll id URI must give exactly one row, so neither fetch dropped or duplicated a
        // poll.
        assertEquals(1, count(PollTable.buildPollForId("401"), null));
        assertEquals(1, count(PollTable.buildPollForId("402"), null));

        ApiTestSupport.Result<SurveyQuestionRequest> choice = new ApiTestSupport.Result<SurveyQuestionRequest>();
        // The arguments are survey 301, question 311, the chosen option ids and item 201; the
        // response echoes the question id.
        ServerApi.answerMultipleChoiceQuestion("301", "311", Arrays.asList("qo1"), "201", null, choice);
        await("the choice", choice.isDone());
        assertEquals("311", choice.response.getValue().getQuestionId());

        ApiTestSupport.Result<SurveyQuestionRequest> text = new ApiTestSupport.Result<SurveyQuestionRequest>();
        // This answer passes no item id, unlike the multiple-choice one.
        ServerApi.answerFreeFormQuestion("301", "312", "More coffee", null, text);
        await("the text answer", text.isDone());
        assertEquals("312", text.response.getValue().getQuestionId());

        // Index 0 is the multiple-choice answer and index 1 the free-text one; that order holds
        // because the first answer was awaited before the second was sent.
        JsonObject first = EventServer.store().collection("SurveyResponses").get(0).getAsJsonObject();
        assertEquals("qo1", first.getAsJsonArray("OptionIds").get(0).getAsString());
        assertEquals("201", first.get("ItemId").getAsString());
        JsonObject second = EventServer.store().collection("SurveyResponses").get(1).getAsJsonObject();
        assertEquals("More coffee", second.get("Response").getAsString());
    }
}
