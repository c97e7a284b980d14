/*
 * Sleep scene configuration, a SceneConfig subtype with no members.
 */
package com.renledex.xiangshui.devicemanager;

public class SleepSceneConfig extends SceneConfig{

}
