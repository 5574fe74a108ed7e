/*
 * Holds one similar-question entry of a smart search result: the question text, its answer, its id
 * and the answering doctor. All fields are bound to JSON keys by @JSONDict, and the class inherits
 * cloning from SmartSearchSubItem for use as a list seed.
 */
package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.model.data.Doctor40;

public class SmartSearchProblem extends SmartSearchSubItem {

    @JSONDict(key = "ask", defValue = "")
    private String mQuestion;

    @JSONDict(key = "answer", defValue = "")
    private String mAnswer;

    @JSONDict(key = "id")
    private String mProblemId;

    /**
     * Unlike the string fields, "doctor" is bound to a Doctor40 object, and it declares no
     * defValue.
     */
    @JSONDict(key = "doctor")
    private Doctor40 mDoctor;

    private static final long serialVersionUID = -3280862463403108570L;

    public String getQuestion() {
        return this.mQuestion;
    }

    public void setQuestion(String question) {
        this.mQuestion = question;
    }

    public String getAnswer() {
        return this.mAnswer;
    }

    public void setAnswer(String answer) {
        this.mAnswer = answer;
    }

    public String getProblemId() {
        return this.mProblemId;
    }

    public void setProblemId(String problemId) {
        this.mProblemId = problemId;
    }

    public Doctor40 getDoctor() {
        return this.mDoctor;
    }

    public void setDoctor(Doctor40 doctor) {
        this.mDoctor = doctor;
    }
}
