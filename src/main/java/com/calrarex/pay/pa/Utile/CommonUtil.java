/*
 * Package helpers. One reads this app's own package name through PackageManager. The other finds
 * an installed app by package name and reports the size of its APK file in megabytes.
 */
package com.calrarex.pay.pa.Utile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class CommonUtil {
    private static String TAG = CommonUtil.class.getSimpleName();

    public static String getPackageName(Context context) {
        //获取packagemanager的实例
        PackageManager mPackageManager = context.getPackageManager();
        // Stays "" if the package manager cannot find the context's own package.
        String mPackageName ="";
        try {

            PackageInfo pInfo = mPackageManager.getPackageInfo(context.getPackageName(), 0);
            mPackageName = pInfo.packageName;
         } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }
        return mPackageName;
    }

    /**
     * 获取app大小
     * @param context
     * @param packageName
     * @return
     */
    public static String getPackageSize(Context context, String packageName) {
        PackageManager pm=context.getPackageManager();
        // This flag also lists apps that were uninstalled but kept their data, so such packages
        // can still match.
        List<ApplicationInfo> installList=pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);//这里是系统所有安装App
        BigDecimal bafterComma =null;
        Integer size =0;
        for(int i =0;i< installList.size();i++){
            ApplicationInfo applicationInfo = installList.get(i);
            if (applicationInfo.packageName.equals(packageName)){
                String apkpath = applicationInfo.publicSourceDir;
                File f = new File(apkpath);//这个路径是apk包在system中所在的位置
                size=Integer.valueOf((int) f.length());
                // Bytes become megabytes, truncated rather than rounded to two places: 5,000,000
                // bytes is 4.768... MB and gives "4.76".
                BigDecimal bd = new BigDecimal(size*1.00/(1024*1024));

                 bafterComma = bd.setScale(2,
                        BigDecimal.ROUND_DOWN);
            }
        }
        // If no package matches, the result is "".
        return bafterComma == null ? "" : bafterComma + "";
    }
}
