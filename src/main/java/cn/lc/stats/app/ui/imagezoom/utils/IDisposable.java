/*
 * Declares a single dispose() method for implementers to release what they hold.
 */
package cn.lc.stats.app.ui.imagezoom.utils;

public interface IDisposable {

  void dispose();
}
