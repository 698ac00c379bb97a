/*
 * Contract for opening an image viewer from a url and a description.
 */
package cn.lc.stats.app.ui.jsimp;

public interface JSImgClickImp {

    boolean intoImagShow(String url, String desc);

}
