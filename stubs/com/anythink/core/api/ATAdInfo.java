// Stand-in for the TopOn (anythink) SDK's ATAdInfo; no ad is ever shown, so none is filled in.
package com.anythink.core.api;

public class ATAdInfo {
}
