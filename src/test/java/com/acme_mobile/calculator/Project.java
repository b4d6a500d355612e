package com.acme_mobile.calculator;

/** A user project, "Calculator" of the customer "Acme Mobile", as the user's workspace compiles it. */
public class Project extends com.mc.api.project.Project {
}
