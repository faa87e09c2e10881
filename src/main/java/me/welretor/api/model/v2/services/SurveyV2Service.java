/*
 * Posts one answer to a survey question. The two public methods fill a SurveyQuestionRequest and
 * differ only in whether option ids or free text are set. postAnswer then builds the URL from the
 * ids inside that request, adds the activity id, and sends the request itself as the JSON body.
 */
package me.welretor.api.model.v2.services;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Answers to survey questions: chosen options of a multiple-choice question or the text of a
 * free-form one, optionally about an item (e.g. a session survey). The reply echoes the stored
 * answer.
 */
public class SurveyV2Service extends BaseService {

    /**
     * The first %s takes the survey id and the second the question id: survey "s1" with question
     * "q2" gives surveys/s1/questions/q2/responses.
     */
    protected static final String QUESTION_RESPONSES_URL = "surveys/%s/questions/%s/responses";

    public void answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds, String itemId,
                                             String activityId, NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        SurveyQuestionRequest request = new SurveyQuestionRequest();
        request.setSurveyId(surveyId);
        request.setQuestionId(questionId);
        request.setItemId(itemId);
        // Only optionIds is set, so the response text stays unset in the body.
        request.setOptionIds(optionIds);
        postAnswer(request, activityId, callBack);
    }

    public void answerFreeFormQuestion(String surveyId, String questionId, String text, String itemId,
                                       String activityId, NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        SurveyQuestionRequest request = new SurveyQuestionRequest();
        request.setSurveyId(surveyId);
        request.setQuestionId(questionId);
        request.setItemId(itemId);
        // Only the text is set here; optionIds stays unset.
        request.setResponse(text);
        postAnswer(request, activityId, callBack);
    }

    private void postAnswer(SurveyQuestionRequest request, String activityId,
                            NetworkRequestCallBack<SurveyQuestionRequest> callBack) {
        // Survey and question ids are read back from the request, so callers must set them before
        // calling postAnswer.
        String url = createApiV2Url(QUESTION_RESPONSES_URL, request.getSurveyId(), request.getQuestionId());
        url = appendActivityId(url, activityId);
        // The same object that built the URL is serialized as the body, so the ids appear in both.
        String data = getV2JsonSerializer().toJson(request);

        ApiRequest<SurveyQuestionRequest> apiRequest = new ApiRequestBuilder<SurveyQuestionRequest>().setMethod(Request.Method.POST)
                .setUrl(url).setBody(data).setParser(new BaseJsonParser<SurveyQuestionRequest>() {
                    @Override
                    public ApiResponse<SurveyQuestionRequest> parse(InputStream stream) throws ResponseException {
                        // The echoed answer arrives in a list; parseJSONFirstV2 passes one
                        // SurveyQuestionRequest to the callback.
                        return parseJSONFirstV2(stream, new TypeToken<ApiResponse<List<SurveyQuestionRequest>>>() { }.getType());
                    }
                }).setNetworkRequestCallBack(callBack).build();
        apiRequest.execute();
    }
}
