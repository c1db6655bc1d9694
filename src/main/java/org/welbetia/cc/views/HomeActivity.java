package org.welbetia.cc.views;

import org.welbetia.cc.base.HomeActivityBase;

/**
 * The launcher screen.
 */
public class HomeActivity extends HomeActivityBase {
}
