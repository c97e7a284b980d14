/*
 * Scene configuration for Nox lighting; it adds nothing to SceneConfig.
 */
package com.renledex.xiangshui.devicemanager.socket.nox;

import com.renledex.xiangshui.devicemanager.SceneConfig;

public class NoxLightingSceneConfig extends SceneConfig {
}
