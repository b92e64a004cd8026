/*
 * Checks and removes Bluetooth pairing for a device identified by its MAC address, using the
 * default adapter. unpairDevice acts only on devices that are currently bonded; it calls
 * removeBond through reflection and returns that call's result. It returns false if the device is
 * not bonded or the call throws.
 */
package com.allania.lvs.connect.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class ClsUtils {

    /**
     * 判断device的绑定状态
     * @param Address
     * @return
     */
    public static boolean isBonded(String Address){
        // Address must be a valid MAC string such as "00:11:22:33:AA:BB"; getRemoteDevice throws
        // IllegalArgumentException for any other form.
        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Address);
        return remoteDevice!=null && remoteDevice.getBondState()== BluetoothDevice.BOND_BONDED;
    }

    /**
     * //执行取消配对的函数
     * @param btClass
     * @param btDevice
     * @return
     * @throws Exception
     */
    public static boolean invokeRemoveBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
        // removeBond is looked up by name at runtime, so if the platform class lacks it,
        // NoSuchMethodException reaches the caller.
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue;
    }

    /**
     * //取消用户的配对信息
     * @param Name
     * @param Address
     * @return true 代表删除成功
     */
    public static boolean unpairDevice(String Name,String Address) {
        boolean reslut = false;
        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Address);
        if(remoteDevice!=null && remoteDevice.getBondState()== BluetoothDevice.BOND_BONDED) {
            try {
                reslut = invokeRemoveBond(BluetoothDevice.class, remoteDevice);
                LogLog.log("removeBond",reslut?"解绑成功":"解绑失败");
                return reslut;
            } catch (Exception e) {
                e.printStackTrace();
                LogLog.log("removeBond","解绑失败");
                return false;
            }
        }
        return reslut;
    }

}
