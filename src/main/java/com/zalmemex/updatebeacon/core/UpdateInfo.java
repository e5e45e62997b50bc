/*
 * Carries one available update: versions, project link and missing dependency ids.
 */
package com.zalmemex.updatebeacon.core;

import java.util.List;

public record UpdateInfo(String displayName, String currentVersion, String latestVersion, String projectUrl,
                         List<String> unsatisfiedDeps) {}
