/*
 * Maps a content type code to a new factory for the matching row holder. Several codes share one
 * factory: 2 and 3 map to the button row, and 4, 12 and 13 map to the waterfall. Any code not
 * listed also gets the waterfall factory, so the method never returns null. A new factory is
 * created on every call, so a listener has to be set on each returned factory.
 */
package com.hd.wallpaper.backgrounds.home.widget.recyclerview;

public class ViewHolderFactories {
    /**
     * The return type is the raw ItemViewHolderFactory, so callers get the holder back untyped
     * from createViewHolder.
     */
    public static ItemViewHolderFactory createFactory(int contentType) {
        ItemViewHolderFactory result;
        switch (contentType) {
            case -1:    //  标题
                result = new TitleViewHolder.TitleViewHolderFactory();
                break;

            case 2:
            case 3:
                result = new BtnHorizontalViewHolder.BtnHorizontalFactory();
                break;

            case 4:
            case 12:
            case 13:
                result = new WaterfallViewHolder.WaterfallViewHolderFactory();
                break;

            case 5:
                result = new DesignerHorizontalViewHolder.DesignerHorizontalFactory();
                break;

            case 6:
                result = new RollBannerViewHolder.BannerFactory();
                break;

            case 7:
                result = new SlideBannerViewHolder.SlideBannerViewHolderFactory();
                break;

            case 8:
                result = new GridItemViewHolder.SmallGridFactory();
                break;

            case 9:
                result = new GridItemViewHolder.SquareGridFactory();
                break;

            case 10:
                result = new GridItemViewHolder.LargeGridFactory();
                break;

            case 11:
                result = new OriginalDesignerWallpaperViewHolder.DesignerFactory();
                break;

            case 15:
                result = new CompletiveDesignerViewHolder.CompletiveDesignerFactory();
                break;

            case 100:   //  广告
                result = new AdViewHolder.AdFactory();
                break;

            // Unlisted codes such as 1 or 14 also fall back to the waterfall, so every code
            // renders as some row.
            default:
                result = new WaterfallViewHolder.WaterfallViewHolderFactory();
        }

        return result;
    }
}
