/*
 * Interface that supplies a map of extra parameters on request.
 */
package com.dataeye.tracking.sdk.core;

import java.util.Map;

public interface ExtraProvider {

    Map getExtraParams();
}
