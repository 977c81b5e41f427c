package app.config;

// The browser screen that the swipe listeners navigate; they cast it to BrowserActivity.
public interface BrowserHost {
}
