package app.audio.client;

public interface ClientEvents {
}
