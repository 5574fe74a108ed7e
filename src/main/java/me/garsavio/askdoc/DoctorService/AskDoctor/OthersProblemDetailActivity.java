/*
 * Exposes OthersProblemDetailActivity361 under this name, adding nothing.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

public class OthersProblemDetailActivity extends OthersProblemDetailActivity361 {}
