package com.renronix.driver.util;

import com.github.moduth.blockcanary.BlockCanaryContext;

/**
 * 描述:BlockCanary默认配置
 */
public class DefaultHandler extends BlockCanaryContext {
}
