package zz;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import com.prisario.gallery.AppStart;
import com.prisario.gallery.entity.*;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchI6 {
    @Test
    public void dump() throws Exception {
        AppStart.launch();
        GroupEntity g = null;
        for (Object o : database.MediaDatabase.getInstance().getAlbumInfoList()) System.out.println("info " + o);
        List l = app.filepaths.AlbumUtils.loadCombinedListSimple(org.robolectric.RuntimeEnvironment.getApplication(), 0);
        for (Object o : l) { GroupEntity ge = (GroupEntity) o; System.out.println("group " + ge.getBucketName() + " id=" + ge.getBucketId() + " album=" + ge.getAlbumId()); if ("Camera".equals(ge.getBucketName())) g = ge; }
        List items = database.MediaDatabase.getInstance().queryAlbumImagesGrouped(g, 0);
        for (Object o : items) System.out.println("item " + o.getClass().getSimpleName() + " group=" + ((BaseImageEntity) o).isGroup() + " valid=" + ((BaseImageEntity) o).isValid());
    }
}
