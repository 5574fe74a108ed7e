package me.garsavio.G7Annotation.Network.Http;

public enum G7HttpMethod {
    GET, POST, PUT, DELETE
}
