package app.core.device.rom;

/**
 * Stock Android (Google devices): only the system notification settings.
 */
public class GenericRomDevice extends RomDevice {

    public GenericRomDevice() {
        super("google");
    }
}
