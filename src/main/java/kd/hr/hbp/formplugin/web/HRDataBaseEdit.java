package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * HR基础资料表单插件基类
 */
public class HRDataBaseEdit extends AbstractFormPlugin {
}
