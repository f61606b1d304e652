/*
 * Builds photo-edit filter objects from downloaded content descriptions and from fixed constant
 * tables. createFilter picks a builder by module id: age filters, hair filters driven by two
 * anchor points, or plain GPU effects looked up by package name. createGpuEffect is the shared
 * mapping from a package string to a GPUImage filter. It is reused to add an optional GPU stage to
 * age, sketch and child filters. The three list builders each start with an OriginalFilter, then
 * add one entry per index of parallel arrays in FilterConstants. Supported package names sit in
 * static lists filled once when the class loads.
 */
package com.torvetec.module.photoedit.filter;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.torvetec.module.common.base.model.bean.ContentBean;
import com.torvetec.module.common.base.model.bean.ContentInfoBean;
import com.torvetec.module.common.base.model.bean.ModuleDataBean;
import com.torvetec.module.framework.image.ImageLoader;
import com.torvetec.module.photoedit.filter.processor.Filter;
import com.torvetec.module.photoedit.filter.processor.OriginalFilter;
import com.torvetec.module.photoedit.filter.processor.age.AgeFilter;
import com.torvetec.module.photoedit.filter.processor.age.AgeFilterService;
import com.torvetec.module.photoedit.filter.processor.effect.ChildFilter;
import com.torvetec.module.photoedit.filter.processor.effect.FilterTask;
import com.torvetec.module.photoedit.filter.processor.model2.FilterConstants;
import com.torvetec.module.photoedit.filter.processor.distortion.BulgeFilter;
import com.torvetec.module.photoedit.filter.processor.distortion.GpuImageProcessor;
import com.torvetec.module.photoedit.filter.processor.distortion.HorizontalMirrorFilter;
import com.torvetec.module.photoedit.filter.processor.hair.HairFilter;
import com.torvetec.module.photoedit.filter.processor.hair.HairManager;
import com.torvetec.module.photoedit.filter.processor.sex.SexFilterProcessor;
import com.torvetec.module.photoedit.filter.processor.sex.TXSexModel;
import com.torvetec.module.photoedit.filter.processor.sketch.SketchFilter;
import com.torvetec.module.photoedit.filter.processor.sketch.SketchManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * <br>Description: Filter创建工厂类
 */
public class FilterFactory {
  private static final String TAG = "a";
  private static boolean enabled;
  /**
   * Package names accepted by createNormalFilter; each one has a matching case in createGpuEffect,
   * so a name that passes this check always yields an effect.
   */
  private static final List<String> normalPackages = new ArrayList<>();
  /**
   * Base package names for age filters; the part of the content package before any underscore must
   * be one of these.
   */
  private static final List<String> agePackages;
  /**
   * Optional style suffixes allowed after the underscore in an age package name, each mapped to a
   * GPU effect in createAgeFilter.
   */
  private static final List<String> ageStyles;

  static {
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.retro");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.sketcher");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.blur");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.concave");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.emboss");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.fisheye");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.hmirror");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.bw");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.gamma");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.lightcross");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.negative");
    normalPackages.add("com.hundred.ios.hdwallpaper.normal.vignette");

    agePackages = new ArrayList<>();
    ageStyles   = new ArrayList<>();

    agePackages.add("com.hundred.ios.hdwallpaper.age.fifty");
    agePackages.add("com.hundred.ios.hdwallpaper.age.sixty");
    agePackages.add("com.hundred.ios.hdwallpaper.age.seventy");

    ageStyles.add("bnw");
    ageStyles.add("vintage");
    ageStyles.add("retro");

  }

  /**
   * 最基础的创建方法
   */
  public static Filter createFilter(Context context, ModuleDataBean moduleDataBean,
      ContentBean contentBean, String bitmapInfo) {
    Filter filter;
    // Module id 115021 selects age filters, 121741 hair filters, and every other id is treated as
    // a plain GPU effect module.
    switch (moduleDataBean.getModuleId()) {
      case 115021:      //年龄滤镜
        filter = createAgeFilter(context, contentBean, bitmapInfo);
        break;
      case 121741:    //换发滤镜
        filter = createPointFilter(context, contentBean, bitmapInfo);
        break;
      default:  //普通滤镜
        filter = createNormalFilter(context, contentBean);
        break;
    }
    //设置滤镜等级
    if (filter != null && filter.getLevel() == -1) {
      filter.setLevel(1);
    }
    return filter;
  }

  /**
   * 创建普通图片滤镜
   */
  private static GpuImageProcessor createNormalFilter(Context context, ContentBean contentBean) {
    //判断是否支持该滤镜
    String packageName = contentBean.getContentInfo().getPkgname();
    // Unknown package names give null instead of a default effect.
    if (!normalPackages.contains(packageName)) {
      return null;
    }

    GPUImageFilter gpuEffect = createGpuEffect(packageName);
    if (gpuEffect != null) {
      ContentInfoBean contentInfo = contentBean.getContentInfo();
      return new GpuImageProcessor(context, contentInfo.getMapid(), contentInfo.getName(),
          gpuEffect, getIconOrEmpty(contentInfo), -1);
    }
    return null;
  }

  /**
   * Maps a package name to a new GPUImage filter instance, or null for an unknown name; a fresh
   * object is created on every call, so no two callers share one filter.
   */
  private static GPUImageFilter createGpuEffect(String packageName) {
    GPUImageFilter gpuEffect;
    switch (packageName) {
      case "com.hundred.ios.hdwallpaper.normal.retro":
        // Full intensity 1.0 applies the given 4x4 matrix completely; its last row and column are
        // 0,0,0,1, so alpha is left unchanged.
        gpuEffect = new GPUImageColorMatrixFilter(1.0f, new float[] {
            0.3588f, 0.7044f, 0.1368f, 0f,
            0.2990f, 0.5870f, 0.1140f, 0f,
            0.2392f, 0.4696f, 0.0912f, 0f,
            0f, 0f, 0f, 1f,
        });
        break;
      case "com.hundred.ios.hdwallpaper.normal.sketcher":
        gpuEffect = new GPUImageSketchFilter();
        break;
      case "com.hundred.ios.hdwallpaper.normal.blur":
        gpuEffect = new GPUImageGaussianBlurFilter();
        break;
      case "com.hundred.ios.hdwallpaper.normal.concave":
        gpuEffect = new BulgeFilter();
        break;
      case "com.hundred.ios.hdwallpaper.normal.emboss":
        gpuEffect = new GPUImageEmbossFilter(1.0f);
        break;
      case "com.hundred.ios.hdwallpaper.normal.fisheye":
        // Bulge with radius 0.85 and scale 0.25, centered at the middle of the image in normalized
        // coordinates.
        gpuEffect = new GPUImageBulgeDistortionFilter(0.85f, 0.25f, new PointF(0.5f, 0.5f));
        break;
      case "com.hundred.ios.hdwallpaper.normal.bw":
        gpuEffect = new GPUImageGrayscaleFilter();
        break;
      case "com.hundred.ios.hdwallpaper.normal.gamma":
        gpuEffect = new GPUImageGammaFilter(1.5f);
        break;
      case "com.hundred.ios.hdwallpaper.normal.lightcross":
        gpuEffect = new jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter(0.1f);
        break;
      case "com.hundred.ios.hdwallpaper.normal.negative":
        gpuEffect = new GPUImageColorInvertFilter();
        break;
      case "com.hundred.ios.hdwallpaper.normal.vignette":
        // Black vignette centered at (0.5, 0.5) that starts at 0.3 and ends at 0.75.
        gpuEffect =
            new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
        break;
      case "com.hundred.ios.hdwallpaper.normal.hmirror":
        gpuEffect = new HorizontalMirrorFilter();
        break;
      default:
        gpuEffect = null;
        break;
    }
    return gpuEffect;
  }

  private static AgeFilter createAgeFilter(Context context, ContentBean contentBean, String nativePath) {
    if (TextUtils.isEmpty(contentBean.getContentInfo().getPkgname())) return null;
    //判断是否支持该滤镜
    String packageName = contentBean.getContentInfo().getPkgname();
    // The content package may carry a style suffix after an underscore; for example a name ending
    // in age.sixty_retro gives base age.sixty and style retro, so level 60 with the retro color
    // matrix.
    String[] pkgNames = packageName.split("_");
    String pkgName = pkgNames[0];
    // Without an underscore the style is null and the age filter gets no extra GPU stage.
    String stylePkg = pkgNames.length <= 1 ? null : pkgNames[1];
    if (!agePackages.contains(pkgName)) {
      return null;
    }
    // An unknown style rejects the whole filter rather than falling back to no style.
    if (!TextUtils.isEmpty(stylePkg) && !ageStyles.contains(stylePkg)) {
      return null;
    }
    String ageStyle = stylePkg;
    GPUImageFilter newFilter = null;
    // Styles reuse the normal effects: bnw maps to grayscale, vintage to the vignette and retro to
    // the color matrix.
    if (!TextUtils.isEmpty(ageStyle)) {
      switch (ageStyle) {
        case "bnw":
          newFilter = createGpuEffect("com.hundred.ios.hdwallpaper.normal.bw");
          break;
        case "vintage":
          newFilter = createGpuEffect("com.hundred.ios.hdwallpaper.normal.vignette");
          break;
        case "retro":
          newFilter = createGpuEffect("com.hundred.ios.hdwallpaper.normal.retro");
          break;
      }
    }

    int level;
    // The base package fixes the target age passed to AgeFilter as its level: 50, 60 or 70.
    switch (pkgName) {
      case "com.hundred.ios.hdwallpaper.age.fifty":
        level = 50;
        break;
      case "com.hundred.ios.hdwallpaper.age.sixty":
        level = 60;
        break;
      case "com.hundred.ios.hdwallpaper.age.seventy":
        level = 70;
        break;
      default:
        level = 50;
        break;
    }

    ContentInfoBean contentInfo = contentBean.getContentInfo();
    int mapid = contentInfo.getMapid();
    String name = contentInfo.getName();
    AgeFilterService ageFilterService = AgeFilterService.getInstance(
        context);
    // When a style effect exists it is wrapped in a GpuImageProcessor with the same id and name
    // and handed to the AgeFilter as an extra stage.
    if (newFilter == null) {
      return new AgeFilter(context, mapid, name, level,
          getIconOrEmpty(contentInfo), nativePath, -1, ageFilterService);
    } else {
      GpuImageProcessor gpuImageProcessor = new GpuImageProcessor(context,
          mapid, name, newFilter);
      return new AgeFilter(context, mapid, name, level,
          getIconOrEmpty(contentInfo), nativePath, -1, ageFilterService,
          gpuImageProcessor);
    }
  }

  /**
   * Builds a hair filter whose two anchor points come from the content's developer field, written
   * as four integers such as [10,20,30,40], which gives points (10,20) and (30,40).
   */
  public static HairFilter createPointFilter(Context context, ContentBean contentBean, String nativePath) {
    HairManager instance = HairManager.getInstance(context);
    ContentInfoBean contentInfo = contentBean.getContentInfo();

    int mapid = contentInfo.getMapid();
    String filterName = contentInfo.getName();
    String mMaterialPath = getIconOrEmpty(contentInfo);
    String mSrcPath = contentInfo.getPreview();

    String points = contentInfo.getDeveloper();

    PointF[] pointFArr = null;
    // Parsing starts only when there is at least one comma; brackets are stripped first so the
    // values split into plain numbers.
    if (!TextUtils.isEmpty(points) && points.contains(",")) {
      try {
        points = points.replace("[", "");
        points = points.replace("]", "");
        String[] strArr = points.split(",");
        pointFArr = new PointF[] {
            new PointF(Integer.parseInt(strArr[0]), Integer.parseInt(strArr[1])),
            new PointF(Integer.parseInt(strArr[2]), Integer.parseInt(strArr[3]))
        };
      } catch (Exception exp) {
        // Fewer than four numbers or a non-integer value throws inside the try, and the points
        // fall back to zeros below.
        exp.printStackTrace();
        pointFArr = null;
      }
    }

    // Both the missing-field and the failed-parse cases end with two points at (0,0), so
    // HairFilter never receives a null array.
    if (pointFArr == null) {
      pointFArr = new PointF[] {new PointF(0f, 0f), new PointF(0f, 0f)};
    }

    return new HairFilter(context, mapid, filterName, mMaterialPath, nativePath,
        mSrcPath, pointFArr, 1, instance);
  }

  /**
   * Builds the style list: an OriginalFilter first, then one SketchFilter per entry of sketchIds,
   * so sketchLabels, sketchIcons and sketchPackages must be at least as long as sketchIds.
   */
  public static List<Filter> createStyleList(Context context, String nativePath) {
    SketchManager manager = SketchManager.getInstance(context);
    List<Filter> filterList = new ArrayList<>();
    filterList.add(new OriginalFilter(context));
    SketchFilter sketchFilter;
    for (int i = 0; i < FilterConstants.sketchIds.length; i++) {
      int id = FilterConstants.sketchIds[i];
      String label = FilterConstants.sketchLabels[i];
      String icon = ImageLoader.getImage(context, FilterConstants.sketchIcons[i]);
      GPUImageFilter gpuEffect = createGpuEffect(FilterConstants.sketchPackages[i]);

      // A package unknown to createGpuEffect still adds a sketch filter, just without a GPU stage.
      if (gpuEffect == null) {
        sketchFilter =
            new SketchFilter(context, id, label, icon, nativePath, 1, manager);
      } else {
        GpuImageProcessor gpuImageProcessor = new GpuImageProcessor(context,
            id, label, gpuEffect);
        sketchFilter =
            new SketchFilter(context, id, label, icon, nativePath, 1, manager,
                gpuImageProcessor);
      }
      filterList.add(sketchFilter);
    }

    return filterList;
  }

  /**
   * Same pattern as createStyleList, but fills FilterTask entries that share the ChildFilter
   * instance, using the childIds, childLabels, childIcons and childPackages arrays indexed in
   * parallel.
   */
  public static List<Filter> createSketchList(Context context, String nativePath) {
    ChildFilter childFilter = ChildFilter.getInstance(context);
    List<Filter> filterList = new ArrayList<>();
    filterList.add(new OriginalFilter(context));

    FilterTask task;
    for (int i = 0; i < FilterConstants.childIds.length; i++) {
      int id = FilterConstants.childIds[i];
      String label = FilterConstants.childLabels[i];
      String icon = ImageLoader.getImage(context, FilterConstants.childIcons[i]);
      GPUImageFilter gpuEffect = createGpuEffect(FilterConstants.childPackages[i]);

      if (gpuEffect == null) {
        task = new FilterTask(context, id, label, icon, nativePath, 1, childFilter);
      } else {
        GpuImageProcessor gpuImageProcessor = new GpuImageProcessor(context,
            id, label, gpuEffect);
        task = new FilterTask(context, id, label, icon, nativePath, 1, childFilter,
            gpuImageProcessor);
      }
      filterList.add(task);
    }

    return filterList;
  }

  /**
   * Builds the gender list from the secondary ids, gender codes, labels and icons indexed in
   * parallel; these entries get no GPU stage.
   */
  public static List<Filter> createSexList(Context context, String nativePath) {
    TXSexModel model = TXSexModel.getInstance(context);
    List<Filter> filterList = new ArrayList<>();
    filterList.add(new OriginalFilter(context));
    for (int i = 0; i < FilterConstants.secondaryIds.length; i++) {
      int id = FilterConstants.secondaryIds[i];
      int gender = FilterConstants.genderCodes[i];
      String label = FilterConstants.secondaryLabels[i];
      String icon = ImageLoader.getImage(context, FilterConstants.genderIcons[i]);

      filterList.add(new SexFilterProcessor(context, id, label, gender, icon,
          nativePath, 1, model));
    }

    return filterList;
  }

  /**
   * Turns a null icon into an empty string so the filter constructors always receive a string.
   */
  private static String getIconOrEmpty(ContentInfoBean contentInfo) {
    String icon = contentInfo.getIcon();
    return icon == null ? "" : icon;
  }
}
