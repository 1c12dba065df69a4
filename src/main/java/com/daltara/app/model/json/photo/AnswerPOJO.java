/*
 * Read-only answer choice with an id and its text, nested in SurveyQuestionPOJO.
 */
package com.daltara.app.model.json.photo;

public class AnswerPOJO {
    String answerId;
    String text;

    public String getAnswerId() {
        return answerId;
    }

    public String getText() {
        return text;
    }
}
