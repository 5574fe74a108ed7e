/*
 * Holds a header and subheader text pair, each bound through JSONDict to the JSON key of the same
 * name.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.Data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ProblemLimitDetail extends JSONableObject {
    @JSONDict(key = { "header" })
    public String header;

    @JSONDict(key = { "subheader" })
    public String subheader;
}
