package app.audio.client;

public interface ManagerCallbacks {
}
