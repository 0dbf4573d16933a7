// Stand-in for the chat SDK, written for this app.
package com.quickblox.users.model;

import java.io.Serializable;
import java.util.Objects;

/** A chat user; equal by id. */
public class QBUser implements Serializable {
    /**
     * This stub keeps fewer fields than the chat SDK's QBUser, which also carries a phone number,
     * tags and custom data.
     */
    private Integer id;
    private String login;
    private String password;
    private String oldPassword;
    private String fullName;
    private String email;
    private String website;

    public QBUser() {
    }

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (id != null && o instanceof QBUser && id.equals(((QBUser) o).id));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
