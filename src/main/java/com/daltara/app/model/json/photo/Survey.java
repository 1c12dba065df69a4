/*
 * Read-only survey with an id, a type string and its questions. getQuestions returns the array
 * itself.
 */
package com.daltara.app.model.json.photo;

public class Survey {
    String surveyId;
    String type;
    SurveyQuestionPOJO[] questions;

    public String getSurveyId() {
        return surveyId;
    }

    public String getType() {
        return type;
    }

    public SurveyQuestionPOJO[] getQuestions() {
        return questions;
    }

}
