package ca.lanrotra.carlo.apkdownloader.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import ca.lanrotra.carlo.apkdownloader.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveRulesTest {

    private static PackageInfo packageInfo(String packageName, long firstInstallTime) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.firstInstallTime = firstInstallTime;
        return packageInfo;
    }

    @Test
    public void nameFilterBlocksKeywordInLabelOrPackageIgnoringCase() {
        assertTrue(NameFilter.matchesBlockedName(packageInfo("com.example.race", 0), "FingerSoft Race.apk"));
        assertTrue(NameFilter.matchesBlockedName(packageInfo("com.RedTube.app", 0), "Videos.apk"));
        assertFalse(NameFilter.matchesBlockedName(packageInfo("com.example.tube", 0), "Tube.apk"));
    }

    @Test
    public void compareByInstallTimePutsNewestFirstWithoutOverflow() {
        InstalledApp newest = new InstalledApp(packageInfo("a", Long.MAX_VALUE), "A");
        InstalledApp oldest = new InstalledApp(packageInfo("b", Long.MIN_VALUE), "B");

        assertEquals(-1, MainActivity.compareByInstallTime(newest, oldest));
        assertEquals(1, MainActivity.compareByInstallTime(oldest, newest));
        assertEquals(0, MainActivity.compareByInstallTime(oldest, oldest));
    }
}
