package com.acme_mobile.streaming;

/** A second user project, "Streaming", that tests set variables on as a dependent project. */
public class Project extends com.mc.api.project.Project {
}
