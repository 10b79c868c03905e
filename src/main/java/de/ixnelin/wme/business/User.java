/*
 * Plain mutable bean for one user of the photo server: id, username and password, each stored and
 * returned unchanged. The comments list shows the username, and the service tests identify users
 * by id.
 */
package de.ixnelin.wme.business;

/**
 * A registered user of the photo server.
 */
public class User {

    private String id;

    private String username;

    private String password;

    public void setId(String id) {
	this.id = id;
    }

    public String getId() {
	return id;
    }

    public void setUsername(String username) {
	this.username = username;
    }

    public String getUsername() {
	return username;
    }

    public void setPassword(String password) {
	this.password = password;
    }

    public String getPassword() {
	return password;
    }
}
