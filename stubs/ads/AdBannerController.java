// Stand-in for the in-house ads module's banner controller: no banner is ever put in the container,
// so there is nothing to pause, resume, remove or release.
package ads;

public class AdBannerController {
    public void pause() {
    }

    public void resume() {
    }

    public void remove() {
    }

    public void release() {
    }
}
