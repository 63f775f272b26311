// Stand-in for the GDT ad network SDK's plugin manager: this host loads no plugin, so it keeps the
// configuration and update it is given.
package com.qq.e.comm.managers.plugin;

public class PM {
    private final POFactory poFactory = new POFactory();
    private String pendingName;
    private String pendingAssetsPath;

    public POFactory getPOFactory() {
        return poFactory;
    }

    public void update(String name, String assetsPath) {
        pendingName = name;
        pendingAssetsPath = assetsPath;
    }

    public String getLocalSig() {
        return null;
    }

    public int getPluginVersion() {
        return 0;
    }

    public static class POFactory {
        private String config;

        public void config(int type, String content) throws PluginException {
            if (content == null) {
                throw new PluginException("empty config");
            }
            config = content;
        }
    }
}
