/*
 * Holds the answerId chosen for one question. It appears in both the list of SurveyResponsePOJO
 * and the array of CompleteSurveyResponsePOJO.
 */
package com.daltara.app.model.json.photo;

public class QuestionResponsePOJO {
    String answerId;

    public QuestionResponsePOJO(String answerId) {
        this.answerId = answerId;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }
}
