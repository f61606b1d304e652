package com.torvetec.module.common.base.model.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torvetec.module.common.base.model.bean.WallpaperBean;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDbTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void likesAreAddedListedUpdatedAndRemoved() throws Exception {
        LikeWallpaperDao dao = new LikeWallpaperDao(new WallPaperDbHelper(app));
        WallpaperBean first = bean(7, 12, 34);
        assertTrue(await(dao.updateLike(first)));
        assertTrue(await(dao.updateLike(bean(8, 1, 2))));
        assertTrue(await(dao.query(7)));
        assertFalse(await(dao.query(9)));

        List<WallpaperBean> liked = await(dao.getLikedWallpapers());
        assertEquals(2, liked.size());
        WallpaperBean read = liked.get(0).getMapId() == 7 ? liked.get(0) : liked.get(1);
        assertEquals(12, read.getLikeCount());
        assertEquals(34, read.getDownloadCount());
        assertEquals("http://img/7.jpg", read.getPreview());
        assertEquals(3, read.getModuleId());

        first.setLikeCount(13);
        assertTrue(await(dao.updateLike(first)));
        liked = await(dao.getLikedWallpapers());
        assertEquals(2, liked.size());
        read = liked.get(0).getMapId() == 7 ? liked.get(0) : liked.get(1);
        assertEquals(13, read.getLikeCount());

        assertTrue(await(dao.removeLike(7)));
        assertFalse(await(dao.query(7)));
        assertTrue(await(dao.removeLikes("8")));
        assertTrue(await(dao.getLikedWallpapers()).isEmpty());
    }

    @Test
    public void clicksAreRecorded() throws Exception {
        WallpaperClickModel model = WallpaperClickModel.getInstance(app);
        assertTrue(await(model.isNotClicked(5)));
        assertTrue(await(model.markClicked(5)));
        assertTrue(await(model.markClicked(5)));
        assertFalse(await(model.isNotClicked(5)));
        assertTrue(await(model.isNotClicked(6)));
    }

    private static WallpaperBean bean(int mapId, int likes, int downloads) {
        WallpaperBean bean = new WallpaperBean();
        bean.setMapId(mapId);
        bean.setPreview("http://img/" + mapId + ".jpg");
        bean.setLikeCount(likes);
        bean.setDownloadCount(downloads);
        bean.setModuleId(3);
        return bean;
    }

    /** The DAOs work on the io scheduler and answer on the main looper, which the wait idles. */
    private static <T> T await(Single<T> single) throws InterruptedException {
        TestObserver<T> observer = single.test();
        long deadline = System.currentTimeMillis() + 5000;
        while (observer.valueCount() == 0 && observer.errorCount() == 0) {
            assertTrue("no answer", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        observer.assertNoErrors();
        return observer.values().get(0);
    }
}
