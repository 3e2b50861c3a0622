/*
 * Picks the ROM detector that applies to the running device by asking each registered detector's
 * isThatRom check in list order. getDevice collects every match, writes an error log when more
 * than one matches, and returns the earliest match.
 */
package device.detect;

import com.lantazo.ring.ShareHelper;
import app.core.device.rom.GenericRomDevice;
import app.core.device.rom.RomDevice;
import app.core.device.rom.RomDeviceTypeC;
import app.core.device.rom.RomDeviceTypeD;
import app.core.device.rom.RomDeviceTypeE;
import app.core.device.rom.RomDeviceTypeF;
import app.core.device.rom.RomDeviceTypeG;
import app.core.device.rom.RomDeviceTypeH;
import app.core.device.rom.RomDeviceTypeI;
import app.core.device.rom.RomDeviceTypeJ;
import app.core.device.rom.RomDeviceTypeK;
import app.core.device.debug.DebugInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceLocator {

    /**
     * Built once at class load and shared by all calls. Order decides the result, so
     * GenericRomDevice, listed first, wins whenever its check passes.
     */
    private static List<RomDevice> devices=new ArrayList<>(Arrays.asList(
         new GenericRomDevice()
        ,new RomDeviceTypeE()
        ,new RomDeviceTypeF()
        ,new RomDeviceTypeG()
        ,new RomDeviceTypeH()
        ,new RomDeviceTypeD()
        ,new RomDeviceTypeI()
        ,new RomDeviceTypeJ()
        ,new RomDeviceTypeK()
    ));


    // Returns the first ROM whose check matches, or null if none does.
    public static RomDeviceTypeC getDevice(){
        List<RomDeviceTypeC> deviceList=new ArrayList<>();
        for(RomDeviceTypeC device:devices){
            if(device.isThatRom()){
                deviceList.add(device);
            }
        }
        // Manufacturer names are joined with no separator into one log line, and the first match
        // is still returned.
        if(deviceList.size()>1) {                               //more than one ROM detector returned true
            String detectedDevices="";
            for(RomDeviceTypeC romDevice: deviceList){
                detectedDevices+=romDevice.getDeviceManufacturer();
            }
            ShareHelper.errorLog(DeviceLocator.class.getName(),("MORE THAN ONE CORRESPONDING:" + detectedDevices)+"|"+ DebugInformation.getDefaultDebugInformation());
        }

        if(deviceList.size()>0)return deviceList.get(0);
        else return null;

    }
}
