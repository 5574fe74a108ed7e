/*
 * Exposes MineProblemDetailActivity361 under this name, adding nothing.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

public class MineProblemDetailActivity extends MineProblemDetailActivity361 {}
