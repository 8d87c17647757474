// Stand-in for the HTTP library with obfuscated names (com.a.a), which no registry serves: request methods.
package com.a.a;

public enum q {
    GET, POST
}
